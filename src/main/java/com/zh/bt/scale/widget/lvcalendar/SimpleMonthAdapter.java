/*
 * Lists a fixed run of months, each bound into a holder built in code with a title, a weekday
 * header and a six-row day grid. The constructor fixes the first month once, and onBindViewHolder
 * derives every other month from it by position. Every tap goes through onDayTapped, which updates
 * the shared selectedDays and rebinds all months so the endpoint and in-between colours follow.
 * CalendarDay keys put days in date order for the range test.
 */
package com.zh.bt.scale.widget.lvcalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历的月份列表：每一项是一个月（标题 + 星期 + 7 列日期）。
 * 第一次点击为起点，第二次点击完成区间；再点击开始新的区间。
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthViewHolder> {

    /**
     * Statistics look back, so the months shown end with the last month and go back this far.
     */
    private static final int MONTH_COUNT = 24;
    /**
     * Six rows of seven cells hold any month: the largest offset, 6, plus 31 days needs 37 of the
     * 42 cells.
     */
    private static final int WEEK_ROWS = 6;
    private static final int COLOR_SELECTED = Color.parseColor("#0079f5");
    private static final int COLOR_RANGE = Color.parseColor("#cce4fd");

    private Context mContext;
    private DatePickerController mController;
    /**
     * Year and month of the first month shown.
     */
    private int startYear;
    private int startMonth;
    /**
     * Both sides are null before the first tap and after clearSelection; first set alone means a
     * range is half picked.
     */
    private SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.mContext = context;
        this.mController = controller;
        Calendar calendar = Calendar.getInstance();
        // The last month is the current one, or December of a later maximum year.
        if (controller.getMaxYear() > calendar.get(Calendar.YEAR)) {
            calendar.set(controller.getMaxYear(), Calendar.DECEMBER, 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Going back MONTH_COUNT - 1 months makes the last month the final list item: from March
        // of year Y the first month is April of Y - 2, and from December of a later maximum year M
        // it is January of M - 1.
        calendar.add(Calendar.MONTH, -(MONTH_COUNT - 1));
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
    }

    @Override
    public int getItemCount() {
        return MONTH_COUNT;
    }

    @NonNull
    @Override
    public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthViewHolder(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear, startMonth, 1);
        calendar.add(Calendar.MONTH, position);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);

        SimpleDateFormat titleFormat = new SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMM"), Locale.getDefault());
        holder.tvTitle.setText(titleFormat.format(calendar.getTime()));

        // Cells before the first day of the month stay empty.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        // The offset counts days from the locale's first weekday to the 1st, and + 7 keeps it
        // non-negative: a 1st on Wednesday gives 3 with Sunday first and 2 with Monday first, and
        // a 1st on Sunday with Monday first gives (1 - 2 + 7) % 7 = 6.
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < holder.dayViews.length; i++) {
            TextView dayView = holder.dayViews[i];
            // Cell i holds day i - offset + 1, so with offset 3, cells 0 to 2 stay empty and cell
            // 3 shows the 1st.
            final int day = i - offset + 1;
            if (day < 1 || day > daysInMonth) {
                // Holders are reused across months, so empty cells must drop their text, colour
                // and listener; setting a listener makes a view clickable, hence the explicit
                // setClickable(false).
                dayView.setText("");
                dayView.setBackgroundColor(Color.TRANSPARENT);
                dayView.setOnClickListener(null);
                dayView.setClickable(false);
                continue;
            }
            dayView.setText(String.valueOf(day));
            CalendarDay calendarDay = new CalendarDay(year, month, day);
            // Endpoints are checked before the range so they keep the selected colour; a
            // half-picked range colours only its first day.
            if (calendarDay.equals(selectedDays.getFirst()) || calendarDay.equals(selectedDays.getLast())) {
                dayView.setBackgroundColor(COLOR_SELECTED);
                dayView.setTextColor(Color.WHITE);
            } else if (isInRange(calendarDay)) {
                dayView.setBackgroundColor(COLOR_RANGE);
                dayView.setTextColor(Color.BLACK);
            } else {
                dayView.setBackgroundColor(Color.TRANSPARENT);
                dayView.setTextColor(Color.BLACK);
            }
            // Each bind installs a new listener holding this cell's date, and rebinding replaces
            // it, so a reused cell never reports a day from an earlier month.
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(new CalendarDay(year, month, day));
                }
            });
        }
    }

    /**
     * The tap is reported first. A tap with nothing picked, or after a finished range, starts a
     * new range; a tap while only first is set finishes it. The controller receives the adapter's
     * own SelectedDays object, which the next tap or clearSelection changes.
     */
    private void onDayTapped(CalendarDay calendarDay) {
        mController.onDayOfMonthSelected(calendarDay.year, calendarDay.month, calendarDay.day);
        if (selectedDays.getFirst() == null || selectedDays.getLast() != null) {
            // 开始新的区间
            selectedDays.setFirst(calendarDay);
            selectedDays.setLast(null);
        } else {
            selectedDays.setLast(calendarDay);
            mController.onDateRangeSelected(selectedDays);
        }
        // Every month is rebound, not just one item, because the old and the new range may span
        // several months.
        notifyDataSetChanged();
    }

    /**
     * True only for days strictly between the two endpoints, whichever was tapped first; false
     * while the range is unfinished and when both taps hit the same day.
     */
    private boolean isInRange(CalendarDay calendarDay) {
        CalendarDay first = selectedDays.getFirst();
        CalendarDay last = selectedDays.getLast();
        if (first == null || last == null) {
            return false;
        }
        int key = calendarDay.getKey();
        return key > Math.min(first.getKey(), last.getKey()) && key < Math.max(first.getKey(), last.getKey());
    }

    /**
     * 清除已选日期
     */
    public void clearSelection() {
        selectedDays.setFirst(null);
        selectedDays.setLast(null);
        notifyDataSetChanged();
    }

    /**
     * The title comes first, then one weekday row, then WEEK_ROWS rows whose cells fill dayViews
     * row by row, so index row * 7 + column matches the cell index onBindViewHolder uses.
     */
    static class MonthViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView[] dayViews = new TextView[WEEK_ROWS * 7];

        MonthViewHolder(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            // Every row, the title included, is 40 dp tall, converted to pixels with the screen
            // density.
            int cellHeight = (int) (40 * density);
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTitle = new TextView(context);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTextSize(16);
            root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));

            // 星期标题，从本地的一周第一天开始
            String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            LinearLayout weekRow = newRow(context, root, cellHeight);
            for (int i = 0; i < 7; i++) {
                TextView weekView = newCell(context, weekRow);
                weekView.setTextColor(Color.GRAY);
                // getShortWeekdays is indexed by the Calendar day constants, 1 to 7 from Sunday,
                // so the formula wraps around from the locale's first day: with Monday (2) first,
                // i = 0 picks 2 and i = 6 picks (2 - 1 + 6) % 7 + 1 = 1, Sunday.
                weekView.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            }

            for (int row = 0; row < WEEK_ROWS; row++) {
                LinearLayout dayRow = newRow(context, root, cellHeight);
                for (int i = 0; i < 7; i++) {
                    dayViews[row * 7 + i] = newCell(context, dayRow);
                }
            }
        }

        private static LinearLayout newRow(Context context, LinearLayout root, int height) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return row;
        }

        private static TextView newCell(Context context, LinearLayout row) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return cell;
        }
    }

    /**
     * 日期，month 从 0 开始（同 Calendar）
     */
    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Keys sort as dates do because month and day each stay below 100: 31 January gives year *
         * 10000 + 31 and 1 February gives year * 10000 + 101.
         */
        private int getKey() {
            return year * 10000 + month * 100 + day;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CalendarDay)) {
                return false;
            }
            CalendarDay other = (CalendarDay) o;
            return year == other.year && month == other.month && day == other.day;
        }

        @Override
        public int hashCode() {
            return getKey();
        }

        /**
         * JSON, e.g. {"year":2024,"month":0,"day":5} for 5 January 2024.
         */
        @Override
        public String toString() {
            return "{\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + "}";
        }
    }

    /**
     * 选中的区间：first 为第一次点击，last 为第二次点击
     */
    public static class SelectedDays<K> {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}
