package com.zh.bt.scale.widget.lvcalendar;

/**
 * 日历选择回调
 */
public interface DatePickerController {
    /**
     * The last year the calendar shows; a year not after the current one keeps the current
     * month as the last month.
     */
    int getMaxYear();

    /**
     * Every tapped day; month is zero-based, as in Calendar.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    /**
     * The second tap completes the range; the two days come in tap order.
     */
    void onDateRangeSelected(final SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
