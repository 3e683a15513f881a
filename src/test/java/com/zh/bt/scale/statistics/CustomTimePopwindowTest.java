/*
 * Opens CustomTimePopwindow on a bare activity and taps two days of the current month in its
 * DayPickerView, the later day first. The header text and the range handed to ISelectTime must
 * both list the earlier day first. After clearView a single tap must leave nothing to confirm.
 * tapDay forces a layout so the calendar's last month has a view, and findText walks that view for
 * the day label.
 */
package com.zh.bt.scale.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.widget.lvcalendar.DayPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CustomTimePopwindowTest {

    /**
     * Set only by the two-day callback, so null after the last confirm shows that the callback did
     * not run.
     */
    private String picked;

    @Test
    public void twoCalendarTapsGiveTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTimePopwindow window = new CustomTimePopwindow(activity);
        window.setSelectTime(new CustomTimePopwindow.ISelectTime() {
            @Override
            public void onCustomSelectTime(String first, String last) {
                picked = first + " - " + last;
            }

            @Override
            public void onCustomSelectTime(long select) {
            }
        });
        window.showDateView(false);
        View content = window.getContentView();
        DayPickerView calendar = content.findViewById(R.id.calendar_view);

        // The later day first: the window orders the ends itself.
        tapDay(calendar, "12");
        tapDay(calendar, "3");
        Calendar now = Calendar.getInstance();
        // Each end is the two-digit day, then the two-digit month and the four-digit year joined
        // by dots; for example, month index 2 plus 1 gives "03".
        String month = String.format("%02d.%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        String range = "03." + month + " - 12." + month;
        assertEquals(range, ((TextView) content.findViewById(R.id.text_time)).getText().toString());
        // text_sure passes both ends to onCustomSelectTime(first, last), which joins them with " -
        // " into the same text as the header.
        content.findViewById(R.id.text_sure).performClick();
        assertEquals(range, picked);

        // After clearView one tap only starts a new range, so there is nothing to confirm.
        picked = null;
        window.clearView();
        tapDay(calendar, "5");
        content.findViewById(R.id.text_sure).performClick();
        assertNull(picked);
    }

    /**
     * Taps a day of the last month shown, the current one.
     */
    private static void tapDay(DayPickerView calendar, String day) {
        // Without a measure and a layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 1600);
        // The adapter's last item is taken to be the current month.
        int last = calendar.getAdapter().getItemCount() - 1;
        findText((ViewGroup) calendar.findViewHolderForAdapterPosition(last).itemView, day).performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the day, so "3"
     * never matches "13" or "30"; it returns null when no view matches.
     */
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
