/*
 * A RecyclerView adapter that lists OrmliteOrder rows with weight, unit label, name, id, date and
 * time, plus a selection CheckBox. Clicks, long clicks and checkbox taps are all forwarded to one
 * OnItemClickListener with the bound position. A touch listener records where each press started
 * so that the long-click callback can report the horizontal offset.
 */
package com.zh.bt.scale.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;

import java.util.List;

public class PerTodayDetailAdapter extends RecyclerView.Adapter<PerTodayDetailAdapter.MViewHolder> {

    private List<OrmliteOrder> datalist;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The x position, in row coordinates, of the latest press on any row. It is shared by every
     * row and read by the long-click callback.
     */
    private float ponit_x;

    public PerTodayDetailAdapter(List<OrmliteOrder> data, Context context) {
        this.datalist = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any animation left on the row when it leaves the window, so a recycled view does
        // not carry it into its next position.
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_per_today_list, parent, false); // 控件渲染
        return new MViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final MViewHolder holder, final int position) {
        // Binding is skipped when the list is null or empty.
        if (null == datalist || datalist.size() <= 0)
            return;

        OrmliteOrder data = datalist.get(position);

        // unit codes: 0 kg, 1 g, 2 t, 3 lb, 4 oz
        String unit = context.getString(R.string.unit_kg);
        // Same unit-code mapping as elsewhere: 0 kg, 1 g, 2 t, 3 lb, 4 oz. Any other code shows
        // the kg label.
        switch (data.getUnit()) {
            case 3:
                unit = context.getString(R.string.unit_lb);
                break;
            case 1:
                unit = context.getString(R.string.unit_g);
                break;
            case 4:
                unit = context.getString(R.string.unit_oz);
                break;
            case 0:
                unit = context.getString(R.string.unit_kg);
                break;
            case 2:
                unit = context.getString(R.string.unit_t);
                break;
        }

        holder.tv_money.setText(data.getWeight());
        holder.tv_unit.setText(unit);
        holder.tv_name.setText(data.getName());
        holder.text_id.setText(data.getId());
        holder.tv_time.setText(data.getDate() + " " + data.getTime());

        // The listener is not null-checked, so setOnItemClickListener must be called before rows
        // can be tapped. Position is the value captured at bind time.
        holder.rellay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClickListener(position);
            }
        });

        holder.rellay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the x recorded on the preceding ACTION_DOWN. A press at x 140.7 is
                // reported as 140.
                mOnItemClickListener.onItemLongClickListener((int) ponit_x, v, position);
                return true;
            }
        });

        holder.rellay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only records the down position. Returning false lets the same events go on to
                // trigger the click and long-click listeners.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    ponit_x = event.getX();
                }
                //boolean 为 true ，表示将事件自己处理，不再传递  为false 继续传递
                return false;
            }
        });

        // The CheckBox mirrors the order's isCheck flag on every bind, so a recycled row does not
        // keep an earlier row's state.
        holder.ckbox_order.setChecked(data.isCheck());
        holder.lay_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the CheckBox's state as it stands at the moment of the tap. This adapter
                // never writes data.isCheck itself.
                mOnItemClickListener.onItemCheckBoxClickListener(position, holder.ckbox_order.isChecked());
            }
        });

    }

    /**
     * Holds the row's views, found once per inflated layout and reused across binds.
     */
    public class MViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_time, tv_unit, tv_money, text_id;
        private RelativeLayout rellay;
        private CheckBox ckbox_order;
        private LinearLayout lay_checkbox;

        public MViewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            rellay = (RelativeLayout) itemView.findViewById(R.id.rellay);
            text_id = (TextView) itemView.findViewById(R.id.text_id);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
            lay_checkbox = (LinearLayout) itemView.findViewById(R.id.lay_checkbox);
            ckbox_order = (CheckBox) itemView.findViewById(R.id.ckbox_order);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);

        void onItemLongClickListener(int xOffset, View itemView, int position);

        void onItemCheckBoxClickListener(int position, boolean check);
    }
}
