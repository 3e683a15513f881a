/*
 * Binds DevicesBean entries to list rows that show each device's name and, for the two known type
 * strings, a matching icon and a second text view that is shown or hidden. Rows are recycled
 * through a ViewHolder kept in the view's tag. The list's own item clicks are off, so a tap on a
 * row's root layout reaches the registered listener as the row's position. setListener must be
 * called before any row is tapped, because the click handler calls the listener without a null
 * check.
 */
package com.zh.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.bean.DevicesBean;

import java.util.List;

public class DeviceNewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as given, not copied, so the rows follow whatever the caller's list holds.
     */
    private List<DevicesBean> datalist;
    public DeviceNewAdapter(List<DevicesBean> datalist, Context ctx){
        this.datalist = datalist;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if(datalist != null){
            return datalist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if(datalist != null){
            return datalist.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }


    @Override
    public boolean isEnabled(int position) {
        // Turning off every row leaves the root layout's click listener as the only way a tap is
        // reported.
        return false;
    }

    public void setListener(IonItemOnClickListener listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DevicesBean dev = datalist.get(position);
        ViewHolder holder = null;
        // Only a new row is inflated and its views looked up; a recycled row gets its holder back
        // from the tag set here.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_device_new, null);
            holder = new ViewHolder();
            holder.img_device = (ImageView) convertView.findViewById(R.id.img_device);
            holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            holder.lay_root = (RelativeLayout) convertView.findViewById(R.id.lay_root);
            holder.text_t = (TextView) convertView.findViewById(R.id.text_t);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.lay_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.text_name.setText(dev.getName());
        // A type other than these two changes neither the icon nor text_t, so a recycled row keeps
        // what its earlier device set.
        switch (dev.getType()){
            case "btScale":
                //蓝牙秤
                holder.img_device.setBackgroundResource(R.mipmap.icon_dev_scale);
                holder.text_t.setVisibility(View.VISIBLE);
                break;
            case "btprintf":
                //打印机
                holder.img_device.setBackgroundResource(R.mipmap.icon_dev_print);
                // GONE removes text_t from the layout for printer rows.
                holder.text_t.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    private class ViewHolder{
        private ImageView img_device;
        private TextView text_name, text_t;
        private RelativeLayout lay_root;
    }

    public interface IonItemOnClickListener{
        void onItemClick(int pos);
    }
    private IonItemOnClickListener listener;
}
