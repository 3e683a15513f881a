/*
 * Lists OrmliteDev devices with a name and a checkbox, and checks each one that appears in a
 * second list passed in by the caller. Rows are recycled through a holder kept in the view tag,
 * and each checkbox tap hands the row's position and new checked state to the listener. The
 * adapter reads checkedList but never changes it, so for a check to survive the next bind the
 * caller must update that list from the listener.
 */
package com.zh.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;

import java.util.List;

public class DevicelistAdapter extends BaseAdapter {

    private Context context;
    private List<OrmliteDev> datalist;
    /**
     * The caller's checked devices, so a row bound again (a scroll or a refresh) keeps its check.
     */
    private List<OrmliteDev> checkedList;
    /**
     * Both lists are kept as given. checked must not be null, since every bind calls contains on
     * it, and a match there follows OrmliteDev's equals.
     */
    public DevicelistAdapter(List<OrmliteDev> datalist, List<OrmliteDev> checked, Context ctx){
        this.datalist = datalist;
        this.checkedList = checked;
        this.context = ctx;
    }

    @Override
    public int getCount() {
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
        // Row clicks are off, so the checkbox is the only part of a row whose tap is reported.
        return false;
    }

    public void setListener(IonItemOnClickListener listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        OrmliteDev dev = datalist.get(position);
        ViewHolder holder;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_device_list, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Each bind shows the device's own check, so a recycled row never carries over an
        // earlier row's check.
        holder.checkbox.setChecked(checkedList.contains(dev));
        // The checkbox toggles before onClick runs, so isChecked() is the new state; the listener
        // is set again on each bind so the position stays current.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, holder.checkbox.isChecked());
            }
        });
        holder.tv_name.setText(dev.getDevName());
        return convertView;
    }

    private class ViewHolder{
        private TextView tv_name;
        private CheckBox checkbox;
    }

    public interface IonItemOnClickListener{
        void onItemClick(int pos, boolean isCheck);
    }
    private IonItemOnClickListener listener;
}
