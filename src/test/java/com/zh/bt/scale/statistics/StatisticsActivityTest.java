/*
 * Fills the database with 23 Scale A orders a minute apart and one Scale B order, then opens
 * StatisticsActivity on Scale A for one day and drives its RecyclerView. One test checks ten-row
 * pages newest first, a page that arrives while the activity is paused, pull to refresh and delete
 * by long press. The other checks that export writes only the checked rows still present to an xls
 * file in SdcardUtils.SOC_CACHE_DIR and shares it. row scrolls and lays out the list so that a
 * position has a view holder. The lock on OrmliteDatabaseHandler.class is held to stall database
 * work at a chosen point.
 */
package com.zh.bt.scale.statistics;

import static com.zh.bt.scale.TestSupport.saveOrder;
import static com.zh.bt.scale.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.utils.SdcardUtils;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    private static final long START = 1767261600000L; // 2026-01-01 10:00 UTC
    private ActivityController<StatisticsActivity> controller;
    private StatisticsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.openDatabase();
        for (int i = 0; i < 23; i++) {
            // Order i lies i minutes after START, so "Cargo 22" is the newest and "Cargo 0" the
            // oldest.
            saveOrder("Scale A", "Cargo " + i, START + i * 60000L);
        }
        saveOrder("Scale B", "Other", START);
        // The launch intent gets a date label, the device id, then the end and start of the
        // window; START + 86400000 is 24 hours on, so every Scale A order falls inside.
        controller = Robolectric.buildActivity(StatisticsActivity.class, StatisticsActivity.getLaunchIntent(
                RuntimeEnvironment.getApplication(), "01.01.2026", "Scale A", START + 86400000L, START)).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void pagesNewestFirstRefreshesAndDeletesOnLongPress() throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Only the first page of ten shows, although 23 orders match.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Cargo 22", name(0));
        assertEquals("Scale A", ((TextView) row(0).findViewById(R.id.text_id)).getText().toString());
        // A page fetched while an order detail covers the screen (the handler's lock holds the
        // fetch until then) is shown, and paging goes on.
        synchronized (OrmliteDatabaseHandler.class) {
            list.scrollToPosition(9);
            ShadowLooper.idleMainLooper();
            controller.pause();
        }
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        controller.resume();
        // Each scroll to the last row loads one more page: 20, then 23, the last page holding
        // three.
        for (int shown : new int[]{20, 23}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor(() -> list.getAdapter().getItemCount() == shown);
        }
        assertEquals("Cargo 0", name(22));

        // A scroll while the refresh reloads binds no row of the emptied list.
        synchronized (OrmliteDatabaseHandler.class) {
            pull();
            list.scrollBy(0, 600);
        }
        // After the refresh only the first page, ten rows, is shown.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Cargo 22", name(0));

        // Row 1 is "Cargo 21"; deleting it leaves nine rows, moves "Cargo 20" up to position 1 and
        // leaves 22 orders in the database.
        row(1).findViewById(R.id.rellay).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.text_clean).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("Cargo 20", name(1));
        assertEquals(22, new OrmliteOrderDao().queryShowOrdersCount(START, START + 86400000L, "Scale A"));
    }

    @Test
    public void exportsCheckedOrdersAndSharesTheFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // The export folder is fixed when SdcardUtils loads; each test has its own external
        // storage, so it is pointed at the folder's parent as on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(SdcardUtils.SOC_CACHE_DIR).getParentFile().toPath());
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        activity.findViewById(R.id.btn_printf).performClick();
        // With no row checked, export shows only a toast.
        assertEquals(activity.getString(R.string.top_no_report), ShadowToast.getTextOfLatestToast());

        // Rows 2 and 0 are "Cargo 20" and "Cargo 22"; row 1 is checked and then deleted, so the
        // sheet must hold a header and two data rows, three in all.
        row(2).findViewById(R.id.lay_checkbox).performClick();
        row(0).findViewById(R.id.lay_checkbox).performClick();
        // A checked row deleted by long press is not exported.
        row(1).findViewById(R.id.lay_checkbox).performClick();
        row(1).findViewById(R.id.rellay).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.text_clean).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        activity.findViewById(R.id.btn_printf).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText fileName = dialog.findViewById(R.id.text_edit);
        // The proposed file name is the device id followed by the month and day of START.
        assertEquals("Scale A" + TimeUlit.timeMillisToDateStr(START, "MMdd"), fileName.getText().toString());
        fileName.setText("orders");
        dialog.findViewById(R.id.btn_enter).performClick();

        // The file is written off the main thread, so this waits until the share chooser has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("/orders.xls"));
        Workbook workbook = Workbook.getWorkbook(new File(SdcardUtils.SOC_CACHE_DIR, "orders.xls"));
        Sheet sheet = workbook.getSheet(0);
        assertEquals(3, sheet.getRows());
        // Column 2 of each data row holds the order name.
        assertEquals("Cargo 20", sheet.getCell(2, 1).getContents());
        assertEquals("Cargo 22", sheet.getCell(2, 2).getContents());
        workbook.close();
    }

    /**
     * Scrolling and idling the main looper lay the list out so a holder exists for the position;
     * without them findViewHolderForAdapterPosition can return null.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Drags down from the top of the list, as a finger pulls to refresh. */
    private void pull() throws Exception {
        // Brings row 0 into view first, since SwipeRefreshLayout starts a refresh only when its
        // child cannot scroll further up.
        row(0);
        View swipe = activity.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves in 30-pixel steps from y 10 to y 390, a drag far enough to arm the refresh before
        // the finger lifts.
        for (int y = 30; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // Drawing is not run here, so the spinner's animation end, which announces the refresh,
        // is called as a frame would.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup layout = (ViewGroup) swipe;
        // The spinner is whichever child of the layout is not the list.
        View spinner = layout.getChildAt(0) == list ? layout.getChildAt(1) : layout.getChildAt(0);
        // onAnimationEnd is protected in View, so it is reached through reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }
}
