/*
 * Shows BluetoothDevice entries by name, with a logo that stays visible only for devices whose
 * major device class is imaging. Each call builds a new row, so nothing carries over from one row
 * to another.
 */
package com.zh.bt.scale.widget.adapter;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.bt.scale.R;

import java.util.List;

public class PrintListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as given; a null list shows no rows.
     */
    private List<BluetoothDevice> deviceList;
    /**
     * The imaging major class (0x0600), compared against the value from getMajorDeviceClass().
     */
    private final int PRINT_TYPE = BluetoothClass.Device.Major.IMAGING;
    public PrintListAdapter(List<BluetoothDevice> deviceList, Context ctx){
        this.deviceList = deviceList;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        if(deviceList != null){
            return deviceList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if(deviceList != null){
            return deviceList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        BluetoothDevice dev = deviceList.get(position);
        // convertView is not reused, so every call inflates a fresh row; this is why the logo
        // never has to be set back to visible.
        View view = View.inflate(context, R.layout.item_print, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_print_name = view.findViewById(R.id.tv_print_name);
        holder.img_logn = view.findViewById(R.id.img_logn);
        // INVISIBLE hides the logo but keeps its space, so names line up across rows with and
        // without it.
        if(dev.getBluetoothClass().getMajorDeviceClass() != PRINT_TYPE){
            holder.img_logn.setVisibility(View.INVISIBLE);
        }
        holder.tv_print_name.setText(dev.getName());
        return view;
    }

    private class ViewHolder{
        private TextView tv_print_name;
        private ImageView img_logn;
    }
}
