/*
 * A PopupWindow that lets the user pick either a single day, through a year/month/day wheel, or a
 * date range, through a calendar, and hands the choice to an ISelectTime callback. showDateView
 * picks the mode and shows the matching widget. Range selections arrive from the calendar through
 * onDateRangeSelected, which formats both ends, orders them and previews them in text_time. The
 * confirm button then reads either the wheel or the stored first/last strings and calls the
 * matching onCustomSelectTime overload. setSelectTime has to be called before confirm is tapped.
 */
package com.zh.bt.scale.statistics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.widget.UserPicker.DatePicker;
import com.zh.bt.scale.widget.lvcalendar.DatePickerController;
import com.zh.bt.scale.widget.lvcalendar.DayPickerView;
import com.zh.bt.scale.widget.lvcalendar.SimpleMonthAdapter;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.text.ParseException;

import org.json.JSONObject;

public class CustomTimePopwindow extends PopupWindow implements DatePickerController {

    private Context mContext;
    private DayPickerView calendarView;
    private DatePicker datePicker;
    private TextView text_time;
    /**
     * Range ends as display strings, earlier day first: "yyyy年MM月dd日" when ScaleUtil.isZh is true,
     * otherwise "dd.MM.yyyy". They are null until a range is picked, and clearView sets them back
     * to null.
     */
    private String first, last;
    /**
     * Chooses which branch the confirm button runs. It is false until showDateView(true) is
     * called, so the range branch is the default.
     */
    private boolean isShowDate;
    private ISelectTime selectTime;

    public CustomTimePopwindow(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        this.mContext = context;
        View view = inflater.inflate(R.layout.window_custom_time, null);
        calendarView = view.findViewById(R.id.calendar_view);
        // Registers this window so the calendar's selections reach onDateRangeSelected.
        calendarView.setController(this);
        text_time = view.findViewById(R.id.text_time);

        TextView text_sure = view.findViewById(R.id.text_sure);
        LinearLayout lay_btn_cancel = view.findViewById(R.id.btnCancel);


        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style2);
        // A transparent background drawable for the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));


        datePicker = view.findViewById(R.id.datePicker);
        // year / month / day picker
        datePicker.setType(DatePicker.TYPE_YEAR_MONTH_DAY);
        datePicker.setRootBackgroundColors(Color.parseColor("#FFFFFF"));
        datePicker.setCurtainColor(Color.parseColor("#FFFFFF"));
        datePicker.setTextColor(Color.parseColor("#000000"));
        datePicker.setSelectedItemTextColor(Color.parseColor("#0079f5"));
        datePicker.setIndicatorTextColor(Color.parseColor("#0079f5"));
        datePicker.setIndicatorText(
                mContext.getString(R.string.text_y),
                mContext.getString(R.string.text_m),
                mContext.getString(R.string.text_d));

        text_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowDate) {
                    // Month and day are left-padded to two digits so the string matches the "MM"
                    // and "dd" pattern below, for example 3 becomes "03".
                    String month = String.valueOf(datePicker.getMonth());
                    while (month.length() < 2) {
                        month = "0" + month;
                    }
                    String day = String.valueOf(datePicker.getDay());
                    while (day.length() < 2) {
                        day = "0" + day;
                    }
                    String time = datePicker.getYear() + "年" + month + "月" + day + "日";

                    long timeLong = 0;
                    try {
                        // If parsing throws, the stack trace is printed and timeLong stays 0,
                        // which is still passed to the callback.
                        timeLong = TimeUlit.dateStrToTimeMillis(time, "yyyy年MM月dd日");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // selectTime is not null-checked, so setSelectTime must have been called
                    // before the user confirms.
                    selectTime.onCustomSelectTime(timeLong);
                    dismiss();
                } else {
                    // Both range ends must be set. Confirming before a range is picked, or after
                    // clearView, only shows a toast and keeps the window open.
                    if (ScaleUtil.isStringEmpty(CustomTimePopwindow.this.first) || ScaleUtil.isStringEmpty(last)) {
                        //未选则时间
                        ToastUtils.showTextToast(context.getString(R.string.choose_one_time));
                        return;
                    }

                    if (ScaleUtil.isZh(mContext)) {
                        // In this branch the stored strings are in the 年/月/日 form, so formaData
                        // turns them into the dotted form first.
                        selectTime.onCustomSelectTime(formaData(CustomTimePopwindow.this.first), formaData(CustomTimePopwindow.this.last));
                    } else {
                        selectTime.onCustomSelectTime(CustomTimePopwindow.this.first, CustomTimePopwindow.this.last);
                    }
                    dismiss();
                }
            }
        });

        lay_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setSelectTime(ISelectTime selectTime) {
        this.selectTime = selectTime;
    }

    public void showDateView(boolean isShowDate) {
        this.isShowDate = isShowDate;

        if (isShowDate) {
            datePicker.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
        } else {
            datePicker.setVisibility(View.GONE);
            calendarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the preview text, the stored range and the calendar's selection, so the next confirm
     * requires a fresh pick.
     */
    public void clearView() {
        if (calendarView != null) {
            text_time.setText("");
            first = null;
            last = null;
            calendarView.clearView();
        }
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {

    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // Each selected day is turned into a string and parsed as JSON with year, month and day
        // keys. Any failure from here on is caught and printed at the end of the method.
        first = "" + selectedDays.getFirst();
        last = "" + selectedDays.getLast();

        try {
            JSONObject jsonFirst = new JSONObject(first);
            JSONObject jsonLast = new JSONObject(last);

            String yearF = String.valueOf(jsonFirst.getInt("year"));
            // The stored month is one lower than the month shown to the user, so 1 is added, for
            // example 2 becomes "03" after padding.
            String monthF = String.valueOf(jsonFirst.getInt("month") + 1);
            while (monthF.length() < 2) {
                monthF = "0" + monthF;
            }
            String dayF = String.valueOf(jsonFirst.getInt("day"));
            while (dayF.length() < 2) {
                dayF = "0" + dayF;
            }
            String yearL = String.valueOf(jsonLast.getInt("year"));
            String monthL = String.valueOf(jsonLast.getInt("month") + 1);
            while (monthL.length() < 2) {
                monthL = "0" + monthL;
            }
            String dayL = String.valueOf(jsonLast.getInt("day"));
            while (dayL.length() < 2) {
                dayL = "0" + dayL;
            }


            if (ScaleUtil.isZh(mContext)) {
                StringBuilder sbF = new StringBuilder();
                StringBuilder sbL = new StringBuilder();

                sbF.append(yearF).append("年").append(monthF).append("月").append(dayF).append("日");
                sbL.append(yearL).append("年").append(monthL).append("月").append(dayL).append("日");

                first = sbF.toString();
                last = sbL.toString();

                //判断大小
                long first_timeLong = TimeUlit.dateStrToTimeMillis(first, "yyyy年MM月dd日");
                long last_timeLong = TimeUlit.dateStrToTimeMillis(last, "yyyy年MM月dd日");

                // The calendar may report the ends in either order. Comparing their millisecond
                // values and swapping keeps first as the earlier day.
                if (first_timeLong > last_timeLong) {
                    first = sbL.toString();
                    last = sbF.toString();
                }

                // A single-day range is previewed as one date instead of "d - d".
                if (first.equals(last)) {
                    text_time.setText(first);
                } else {
                    text_time.setText(first + " - " + last);
                }
            } else {

                StringBuilder sbF = new StringBuilder();
                StringBuilder sbL = new StringBuilder();

                // The non-Chinese format is day.month.year, for example day 5, month 03, year y
                // becomes "05.03.y".
                sbF.append(dayF).append(".").append(monthF).append(".").append(yearF);
                sbL.append(dayL).append(".").append(monthL).append(".").append(yearL);

                first = sbF.toString();
                last = sbL.toString();

                //判断大小
                long first_timeLong = 0;
                long last_timeLong = 0;
                first_timeLong = TimeUlit.dateStrToTimeMillis(first, "dd.MM.yyyy");
                last_timeLong = TimeUlit.dateStrToTimeMillis(last, "dd.MM.yyyy");

                if (first_timeLong > last_timeLong) {
                    first = sbL.toString();
                    last = sbF.toString();
                }


                if (first.equals(last)) {
                    text_time.setText(first);
                } else {
                    text_time.setText(first + " - " + last);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites "yyyy年MM月dd日" into "yyyy.MM.dd": 年 and 月 become dots and 日 is dropped.
     */
    private String formaData(String time) {
        time = time.replace("年", ".");
        time = time.replace("月", ".");
        time = time.replace("日", "");
        return time;
    }

    /**
     * The range overload receives two formatted day strings. The long overload receives the single
     * picked day in epoch milliseconds.
     */
    public interface ISelectTime {
        void onCustomSelectTime(String first, String last);

        void onCustomSelectTime(long select);
    }

}
