/*
 * Bottom popup with two choices, tv_day and tv_other, that share one caller-supplied listener,
 * which tells them apart by view id.
 */
package com.zh.bt.scale.statistics;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.bt.scale.R;

public class StatisticsTimePopwindow extends PopupWindow {

    @SuppressWarnings("deprecation")
    public StatisticsTimePopwindow(Activity cxt, View.OnClickListener itemsOnClick) {
        View view = cxt.getLayoutInflater().inflate(R.layout.window_statistic_time, null);
        TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
        TextView tv_other = (TextView) view.findViewById(R.id.tv_other);
        tv_day.setOnClickListener(itemsOnClick);
        tv_other.setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimTools);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }
}
