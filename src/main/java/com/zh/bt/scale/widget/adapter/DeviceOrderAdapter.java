/*
 * Shows a list of plain strings, one per row, recycling rows through a holder kept in the view
 * tag. A tap on a row's root layout is reported to the registered listener by position, and
 * setListener must be called before the first tap.
 */
package com.zh.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;

import java.util.List;

public class DeviceOrderAdapter extends BaseAdapter{

    private Context context;
    /**
     * Each string is both the row's data and its displayed label.
     */
    private List<String> datalist;
    public DeviceOrderAdapter(List<String> datalist, Context ctx){
        this.datalist = datalist;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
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
        return i;
    }


    @Override
    public boolean isEnabled(int position) {
        // Disabling every row means taps are reported only through lay_root's listener below.
        return false;
    }

    public void setListener(IonItemOnClickListener listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        String dev = datalist.get(position);
        ViewHolder holder = null;
        // Inflation and view lookup happen only for a new row; a reused one gets its holder back
        // from the tag.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_device_order, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.lay_root = (RelativeLayout) convertView.findViewById(R.id.lay_root);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Set again on each bind so the position passed on matches the item now shown in this
        // recycled row.
        holder.lay_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.tv_name.setText(dev);
        return convertView;
    }

    private class ViewHolder{
        private TextView tv_name;
        private RelativeLayout lay_root;
    }

    public interface IonItemOnClickListener{
        void onItemClick(int pos);
    }
    private IonItemOnClickListener listener;
}
