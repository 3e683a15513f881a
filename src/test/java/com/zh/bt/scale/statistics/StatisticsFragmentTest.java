/*
 * Drives the statistics tab of the main screen under Robolectric. Two orders are saved: "Scale A"
 * now, and "Scale B" at noon on the 3rd of last month. The tab's title and its listed devices are
 * then checked three times: for today, for a day set on the date wheel, and for a range tapped on
 * the month calendar. The helpers open the chooser popup from the title, set the wheel or tap a
 * calendar cell, and poll the waiting layout before comparing the list adapter with the expected
 * names. They all read the fragment's view from the root field, so it must be set before any
 * helper runs.
 */
package com.zh.bt.scale.statistics;

import static com.zh.bt.scale.TestSupport.saveOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.main.MainActivity;
import com.zh.bt.scale.widget.lvcalendar.DayPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    private View root;

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void tabListsTodaysDevicesAndReloadsForPickedDayAndRange() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Day 3 exists in every month and lies inside the range 1 to 5 tapped later, so Scale B is
        // expected there too.
        lastMonth.set(Calendar.DAY_OF_MONTH, 3);
        // Noon keeps the order well inside its day, away from either midnight boundary.
        lastMonth.set(Calendar.HOUR_OF_DAY, 12);
        saveOrder("Scale A", "Rice", System.currentTimeMillis());
        saveOrder("Scale B", "Rice", lastMonth.getTimeInMillis());

        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Index 1 is the statistics tab. Idling lets the fragment transaction run, so the lookup
        // by tag below finds a created view.
        tabHost.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        root = main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.main_bottom_statistics)).getView();
        // The title starts at today's date, and only today's order, Scale A, is listed; Scale B
        // falls a month earlier.
        assertEquals(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.DATE_FORMAT), title());
        assertShown("Scale A");

        // One day on the date wheel: the day of Scale B's order, then a day without orders.
        String day = TimeUlit.timeMillisToDateStr(lastMonth.getTimeInMillis(), ScaleConstants.DATE_FORMAT);
        pickDay(lastMonth);
        assertEquals(day, title());
        assertShown("Scale B");
        // The 4th of last month has no order, so the empty layout is expected.
        lastMonth.add(Calendar.DAY_OF_MONTH, 1);
        pickDay(lastMonth);
        assertShown();

        // A range on the calendar: the first tap alone is refused, two taps reload the range.
        View calendar = chooser(R.id.tv_other);
        // The same popup content is reused for both taps, so the second tap adds to the first
        // selection.
        tapDay(calendar, "1");
        calendar.findViewById(R.id.text_sure).performClick();
        assertEquals(main.getString(R.string.choose_one_time), ShadowToast.getTextOfLatestToast());
        tapDay(calendar, "5");
        calendar.findViewById(R.id.text_sure).performClick();
        // A range title is the two days in "dd.MM.yyyy" joined by "-", for example
        // "01.MM.yyyy-05.MM.yyyy" with last month's month and year.
        String first = TimeUlit.timeMillisToDateStr(dayOfLastMonth(1), "dd.MM.yyyy");
        String last = TimeUlit.timeMillisToDateStr(dayOfLastMonth(5), "dd.MM.yyyy");
        assertEquals(first + "-" + last, title());
        assertShown("Scale B");
    }

    /**
     * Keeps the current time of day; only the date reaches the title format. Calendar.add clamps
     * the day first, for example from the 31st into a 30-day month, before the day is set.
     */
    private static long dayOfLastMonth(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.text_statis_time)).getText().toString();
    }

    /** Waits for the load to end, then checks the devices listed or the empty layout. */
    private void assertShown(String... devices) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about 5 s in all. Sleeping gives work on other threads
        // time to progress, and idling runs what they posted to the main looper.
        for (int i = 0; i < 250 && root.findViewById(R.id.lay_waiting).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails here if the waiting layout is still visible after the 5 s.
        assertEquals(View.GONE, root.findViewById(R.id.lay_waiting).getVisibility());
        // With no names, the empty layout must be visible and the list layout not; with names, the
        // reverse.
        assertEquals(devices.length == 0, root.findViewById(R.id.lay_nothave).getVisibility() == View.VISIBLE);
        assertEquals(devices.length > 0, root.findViewById(R.id.lay_have).getVisibility() == View.VISIBLE);
        ListView list = root.findViewById(R.id.recycler_view);
        // Adapter items are compared as device names, in order, so the count and the order must
        // both match.
        assertEquals(devices.length, list.getAdapter().getCount());
        for (int i = 0; i < devices.length; i++) {
            assertEquals(devices[i], list.getAdapter().getItem(i));
        }
    }

    /** Taps the title, then an item of the day/range chooser; returns the time window's view. */
    private View chooser(int item) {
        // Each popup shown becomes the latest one. The chooser is read after tapping the title,
        // and the time window after tapping the item.
        root.findViewById(R.id.rel_titile).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(item).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window instanceof CustomTimePopwindow && window.isShowing());
        return window.getContentView();
    }

    private void pickDay(Calendar day) {
        // Children 0, 2 and 4 of the date picker are set as year, month and day. Calendar's month
        // is 0-based, hence the +1.
        ViewGroup wheel = chooser(R.id.tv_day).findViewById(R.id.datePicker);
        ((NumberPicker) wheel.getChildAt(0)).setValue(day.get(Calendar.YEAR));
        ((NumberPicker) wheel.getChildAt(2)).setValue(day.get(Calendar.MONTH) + 1);
        ((NumberPicker) wheel.getChildAt(4)).setValue(day.get(Calendar.DAY_OF_MONTH));
        // The sure button belongs to the popup's content, so it is found from the wheel's root
        // view.
        wheel.getRootView().findViewById(R.id.text_sure).performClick();
    }

    /** Taps a day of the month before the current one (the calendar ends with the current month). */
    private static void tapDay(View content, String day) {
        DayPickerView calendar = content.findViewById(R.id.calendar_view);
        // The list is never drawn, so it is given a size and laid out by hand. Without this no
        // view holders exist.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 1600);
        // count - 2 is the month before the current one, because the calendar's last item is the
        // current month.
        calendar.scrollToPosition(calendar.getAdapter().getItemCount() - 2);
        // A second layout applies the scroll, so the holder at that position is bound. Without it,
        // findViewHolderForAdapterPosition gives null.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 1600);
        int month = calendar.getAdapter().getItemCount() - 2;
        // The day is matched as the whole text of a cell, so "1" does not match "10" or "21".
        findText((ViewGroup) calendar.findViewHolderForAdapterPosition(month).itemView, day).performClick();
    }

    /**
     * Depth-first search: a child's descendants are searched before the child itself. Gives the
     * first match, or null when no text matches, and the caller then fails on performClick.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof ViewGroup ? findText((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
