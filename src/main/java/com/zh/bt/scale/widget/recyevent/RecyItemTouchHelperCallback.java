/*
 * Handles drag-to-reorder and swipe gestures for a RecyclerView whose adapter is a
 * PrintRuleAdapter, keeping that adapter's data list in the same order as the rows on screen.
 * ItemTouchHelper reads getMovementFlags and the two enable flags, then calls onMove for each step
 * of a drag and onSwiped when a swipe completes. It brackets each gesture with onSelectedChanged
 * and clearView, which tint the row and then restore it. An optional IRemoveListener hears of each
 * accepted move and of each cleared view.
 */
package com.zh.bt.scale.widget.recyevent;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.bt.scale.widget.adapter.PrintRuleAdapter;

import java.util.Collections;

/**
 * 处理与用户交互的逻辑
 */

public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Cast to PrintRuleAdapter in onMove and onSwiped, so any other adapter type throws
     * ClassCastException at the first move or swipe.
     */
    RecyclerView.Adapter mAdapter; //用来处理数据交换
    boolean isSwipeEnable;
    /**
     * When true this turns off long-press dragging, and it also makes onMove refuse any drop onto
     * position 0.
     */
    boolean isFirstDragUnable;
    IRemoveListener mListener;

    public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        isSwipeEnable = false;
        isFirstDragUnable = false;
    }

    public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter, boolean isSwipeEnable, boolean isFirstDragUnable) {
        mAdapter = adapter;
        this.isSwipeEnable = isSwipeEnable;
        this.isFirstDragUnable = isFirstDragUnable;
    }

    /**
     * 设置拖动和侧滑的方向
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Grid layouts may drag in four directions and never swipe, because swipe flags are 0. Any
        // other layout drags only vertically and swipes toward START or END, and still needs
        // isItemViewSwipeEnabled to be true.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP |
                    ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return !isFirstDragUnable; //是否开启长按拖动默认是true
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isSwipeEnable; //是否开启左右滑动事件
    }

    /**
     * 拖动item时会回调此方法
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder srcHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = srcHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Pins position 0: returning false leaves both the list and the adapter unchanged for this
        // step.
        if (isFirstDragUnable) {
            if (toPosition == 0) {
                return false;
            }
        }

        // Adjacent swaps move the item one slot at a time. Backward example: moving from 3 to 1 in
        // [a,b,c,d] swaps (3,2) and then (2,1), giving [a,d,b,c].
        if (fromPosition < toPosition) {
            // 分别将各个item位置前移,位置：1,2,3,4,5,6 当第一个拖动到第五个位置的时候,在集合中的顺序的第一个到第五个依次变为：2,3,4,5,1并依次显示在界面上,for循环结束以后将1放在第五位
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(((PrintRuleAdapter) mAdapter).getDataList(), i, i + 1);
            }
        } else {
            // 将各个item位置后移
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(((PrintRuleAdapter) mAdapter).getDataList(), i, i - 1);
            }
        }
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        // Fires once for each accepted step, so a drag across three rows calls onRemove three
        // times.
        if (mListener != null) mListener.onRemove();
        return true;
    }

    // 这里只有侧滑删除事件
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the swiped row by its current adapter position, both from the adapter's
        // notifications and from its data list.
        int adapterPosition = viewHolder.getAdapterPosition();
        mAdapter.notifyItemRemoved(adapterPosition);
        ((PrintRuleAdapter) mAdapter).getDataList().remove(adapterPosition);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder only with ACTION_STATE_IDLE, so the holder is
        // non-null here. The row is grey while it is dragged or swiped.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        // Runs after the gesture's animation has ended, so the listener sees the final order.
        if (mListener != null) mListener.onRemoved();
    }

    public void setRemoveListener(IRemoveListener listener) {
        this.mListener = listener;
    }

    public interface IRemoveListener {
        void onRemove(); //有移动产生了
        void onRemoved();//画面重绘完成
    }
}
