/*
 * Lists BluetoothData entries, showing each one's name and MAC address, and reports a tap on a
 * row's root layout to an optional listener by position. Every call inflates a new row rather than
 * reusing convertView, so each row's text and click listener belong only to its own position.
 */
package com.zh.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.bean.BluetoothData;

import java.util.List;

public class ScaleListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as given; a null list means no rows.
     */
    private List<BluetoothData> deviceList;
    public ScaleListAdapter(List<BluetoothData> deviceList, Context ctx){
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        BluetoothData dev = deviceList.get(position);
        View view = View.inflate(context, R.layout.item_scale, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_name = view.findViewById(R.id.tv_name);
        holder.tv_address = view.findViewById(R.id.tv_address);
        holder.rel_root = (RelativeLayout)view.findViewById(R.id.rel_root);
        holder.tv_name.setText(dev.getName());
        // tv_address shows getMacaddr() as it is, with no formatting.
        holder.tv_address.setText(dev.getMacaddr());
        holder.rel_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap is ignored.
                if(mListener!=null)
                    mListener.onClick(position);
            }
        });
        return view;
    }

    private class ViewHolder{
        private TextView tv_name, tv_address;
        private RelativeLayout rel_root;
    }

    public void setListItemClickListener(IListItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 设置条目点击事件（监听器）
     * mListener
     */
    public interface IListItemClickListener {
        void onClick(int position);
    }
    private IListItemClickListener mListener;
}
