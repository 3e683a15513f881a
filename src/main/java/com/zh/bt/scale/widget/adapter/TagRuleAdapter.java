/*
 * Binds TextViewBean items to RecyclerView rows of a title, a checkbox and an edit area that is
 * shown only for items marked editable. Checkbox and edit taps go by position to an optional
 * IEditClickListener. Unlike PrintRuleAdapter, every item's checkbox is live and reflects
 * isCheck(). The adapter only reads the beans, so a listener that wants a check or an edit to
 * stick must update the item in the list returned by getDataList.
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

public class TagRuleAdapter extends RecyclerView.Adapter<TagRuleAdapter.ViewHolder> {
    private List<TextViewBean> mDataList;
    private Context mContext;
    private IEditClickListener mListener;

    public TagRuleAdapter(Context context, List<TextViewBean> list) {
        super();
        // Both are kept as given; the list is not copied.
        mContext = context;
        mDataList = list;
    }

    @Override
    public TagRuleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.printf_tag_item_listview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TextViewBean item = mDataList.get(position);
        // Both branches set the visibility because the holder may come from a row of the other
        // kind; INVISIBLE keeps the edit area's space, so titles sit in the same place in every
        // row.
        if(item.isEdit()){
            holder.lay_edit.setVisibility(View.VISIBLE);
        }else{
            holder.lay_edit.setVisibility(View.INVISIBLE);
        }

        // Set from the item on every bind, so a recycled holder never shows the previous row's
        // check.
        holder.checkbox.setChecked(item.isCheck());

        holder.text_title.setText(item.getText());

        // The box toggles before onClick, so isChecked() reports the new state along with this
        // bind's position.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null)
                    mListener.onCheck(position, holder.checkbox.isChecked());
            }
        });

        // Rebound each time so the position reported is that of the item now in this holder.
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

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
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

    public void setEditClickListener(TagRuleAdapter.IEditClickListener listener){
        this.mListener = listener;
    }
}
