/*
 * Year, month and day chooser built from three NumberPicker wheels placed side by side, each
 * followed by a label. The wheels start on today's date. Changing the year or month recomputes how
 * many days the day wheel offers and clamps the chosen day when the new month is shorter. The
 * caller sets colours and labels afterwards, and onDraw paints a band across the middle third,
 * behind the wheels, to mark the selected row.
 */
package com.zh.bt.scale.widget.UserPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 年 / 月 / 日 滚轮选择，初始为今天
 */
public class DatePicker extends LinearLayout {

    /**
     * 年 / 月 / 日
     */
    public static final int TYPE_YEAR_MONTH_DAY = 2;
    /**
     * The year wheel covers 1970 to 2100 inclusive.
     */
    private static final int START_YEAR = 1970;
    private static final int END_YEAR = 2100;

    /**
     * The wheels and labels are added to the layout in creation order: year wheel, year label,
     * month wheel, month label, day wheel, day label.
     */
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView yearIndicator, monthIndicator, dayIndicator;
    /**
     * The band behind the selected row, the middle of the three rows a NumberPicker shows.
     */
    private Paint curtainPaint = new Paint();

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // LinearLayout skips onDraw by default; this flag is needed for the curtain band to be
        // painted.
        setWillNotDraw(false);
        // Transparent until setCurtainColor is called, so no band shows by default.
        curtainPaint.setColor(Color.TRANSPARENT);

        Calendar today = Calendar.getInstance();
        yearPicker = newPicker(context, START_YEAR, END_YEAR, today.get(Calendar.YEAR));
        yearIndicator = newIndicator(context);
        // Calendar months are 0-based, so the wheel shows 1 to 12 by adding 1 here; updateDayRange
        // subtracts it again.
        monthPicker = newPicker(context, 1, 12, today.get(Calendar.MONTH) + 1);
        monthIndicator = newIndicator(context);
        // The first day range is the length of the current month, for example 30 in April.
        dayPicker = newPicker(context, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
        dayIndicator = newIndicator(context);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        // Only year and month changes affect the day count, so the day wheel needs no listener.
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
    }

    private NumberPicker newPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // 不弹出输入法
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private TextView newIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        params.rightMargin = margin;
        addView(indicator, params);
        return indicator;
    }

    /**
     * The day column follows the days of the chosen month, e.g. 29 for February 2024.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so the date set next is exactly the first of the
        // chosen month.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the chosen day if it still exists, otherwise moves to the last day; for example,
        // 31 becomes 28 after switching to February 2023.
        int day = Math.min(dayPicker.getValue(), max);
        // The maximum is changed before the value, so the clamped day always falls inside the new
        // range.
        dayPicker.setMaxValue(max);
        dayPicker.setValue(day);
    }

    /**
     * 2：年 / 月 / 日；other types hide the day column
     */
    public void setType(int type) {
        // GONE removes the column from the layout entirely; getDay still returns the hidden
        // wheel's value.
        int visibility = type == TYPE_YEAR_MONTH_DAY ? VISIBLE : GONE;
        dayPicker.setVisibility(visibility);
        dayIndicator.setVisibility(visibility);
    }

    public void setRootBackgroundColors(int color) {
        setBackgroundColor(color);
    }

    public void setCurtainColor(int color) {
        curtainPaint.setColor(color);
        invalidate();
    }

    /**
     * Colours every row of all three wheels on Android 10 and newer; on older versions nothing
     * changes.
     */
    public void setTextColor(int color) {
        // NumberPicker.setTextColor exists from Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            yearPicker.setTextColor(color);
            monthPicker.setTextColor(color);
            dayPicker.setTextColor(color);
        }
    }

    /**
     * The selected value is shown by the picker's own input field.
     */
    public void setSelectedItemTextColor(int color) {
        setInputTextColor(yearPicker, color);
        setInputTextColor(monthPicker, color);
        setInputTextColor(dayPicker, color);
    }

    private void setInputTextColor(NumberPicker picker, int color) {
        // Walks the picker's direct children to find its input field; if none is an EditText, the
        // colour is not applied.
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
    }

    public void setIndicatorTextColor(int color) {
        yearIndicator.setTextColor(color);
        monthIndicator.setTextColor(color);
        dayIndicator.setTextColor(color);
    }

    public void setIndicatorText(String year, String month, String day) {
        yearIndicator.setText(year);
        monthIndicator.setText(month);
        dayIndicator.setText(day);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * 1 - 12
     */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The band spans the middle third of this view; for example, height 300 gives 100 to 200.
        // It is drawn before the children, so the wheels appear on top of it.
        canvas.drawRect(0, height / 3f, getWidth(), height * 2 / 3f, curtainPaint);
    }
}
