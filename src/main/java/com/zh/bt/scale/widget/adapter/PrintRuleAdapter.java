/*
 * Feeds a RecyclerView with TextViewBean rows, each showing its text, a checkbox and an edit area
 * that is always visible. Checkbox taps go to one IEditClickListener as a position plus the new
 * state, and edit taps as the position alone; with no listener set, taps do nothing. An item whose
 * number is 7 is pinned checked with its checkbox disabled. The adapter never writes the check
 * back into the beans, so a new check shows on later binds only if the listener updates the item.
 */
package com.zh.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.bean.TextViewBean;

import java.util.List;

public class PrintRuleAdapter extends RecyclerView.Adapter<PrintRuleAdapter.ViewHolder> {

    /**
     * Held by reference and returned by getDataList, so callers read and edit the same list the
     * rows are bound from.
     */
    private List<TextViewBean> mDataList;
    private IEditClickListener mListener;

    public PrintRuleAdapter(Context context, List<TextViewBean> list) {
        super();
        this.mDataList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.printf_item_listview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TextViewBean item = mDataList.get(position);
        holder.text_title.setText(item.getText());
        holder.lay_edit.setVisibility(View.VISIBLE);
        // An item with number 7 always shows checked, whatever isCheck() says, and its disabled
        // box takes no taps.
        if(item.getNumber() == 7){
            holder.checkbox.setChecked(true);
            holder.checkbox.setEnabled(false);
        }else{
            // Re-enabling is needed because a recycled holder may have been disabled by a number-7
            // row.
            holder.checkbox.setEnabled(true);
            holder.checkbox.setChecked(item.isCheck());
            // The checkbox toggles before onClick runs, so isChecked() is the state the user just
            // chose.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener!=null)
                        mListener.onCheck(position, holder.checkbox.isChecked());
                }
            });
        }

        // Set on every bind so the position passed on belongs to the item now in this holder.
        holder.lay_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null)
                    mListener.onEdit(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<TextViewBean> getDataList(){
        return mDataList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView text_title;
        LinearLayout lay_edit;
        CheckBox checkbox;
        public ViewHolder(View view) {
            super(view);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            text_title = (TextView)view.findViewById(R.id.text_title);
            lay_edit = (LinearLayout)view.findViewById(R.id.lay_edit);
        }
    }

    public interface IEditClickListener{
        void onEdit(int pos);
        void onCheck(int pos, boolean isCheck);
    }

    public void setEditClickListener(IEditClickListener listener){
        this.mListener = listener;
    }
}
