package com.zh.bt.scale.widget.lvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayPickerViewTest {

    private int taps;
    private SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> range;

    @Test
    public void secondTapReportsRangeAsJsonDays() throws Exception {
        DayPickerView calendar = new DayPickerView(RuntimeEnvironment.getApplication(), null);
        calendar.setController(new DatePickerController() {
            @Override
            public int getMaxYear() {
                return 0;
            }

            @Override
            public void onDayOfMonthSelected(int year, int month, int day) {
                taps++;
            }

            @Override
            public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
                range = selectedDays;
            }
        });

        tapDay(calendar, "12");
        assertNull(range);
        tapDay(calendar, "3");
        assertEquals(2, taps);

        // Read the way CustomTimePopwindow reads it: JSON with a zero-based month.
        Calendar now = Calendar.getInstance();
        JSONObject first = new JSONObject("" + range.getFirst());
        JSONObject last = new JSONObject("" + range.getLast());
        assertEquals(now.get(Calendar.YEAR), first.getInt("year"));
        assertEquals(now.get(Calendar.MONTH), first.getInt("month"));
        assertEquals(12, first.getInt("day"));
        assertEquals(3, last.getInt("day"));

        // After clearView a tap starts a new range instead of ending one.
        calendar.clearView();
        range = null;
        tapDay(calendar, "5");
        assertNull(range);
    }

    /**
     * Taps a day of the last month shown, the current one.
     */
    private static void tapDay(DayPickerView calendar, String day) {
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 1600);
        int last = calendar.getAdapter().getItemCount() - 1;
        findText((ViewGroup) calendar.findViewHolderForAdapterPosition(last).itemView, day).performClick();
    }

    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
