/*
 * Shows the calendar months as a vertical RecyclerView list; nothing is shown until setController
 * builds the adapter, and clearView does nothing before that.
 */
package com.zh.bt.scale.widget.lvcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 按月纵向排列的日历，最后一个月在底部
 */
public class DayPickerView extends RecyclerView {

    private SimpleMonthAdapter mAdapter;

    public DayPickerView(@NonNull Context context) {
        this(context, null);
    }

    public DayPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setController(DatePickerController controller) {
        // Each call builds a fresh adapter, so any earlier selection is dropped, and the
        // controller is asked for its maximum year only while that adapter is built.
        mAdapter = new SimpleMonthAdapter(getContext(), controller);
        setAdapter(mAdapter);
        // The newest month is shown first.
        scrollToPosition(mAdapter.getItemCount() - 1);
    }

    /**
     * 清除已选日期
     */
    public void clearView() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
    }
}
