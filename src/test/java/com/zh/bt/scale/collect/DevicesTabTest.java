/*
 * Drives MainActivity's device grid and DetailConnectActivity's scan list on Robolectric, using
 * stored devices, a stored printer name and the Bluetooth shadows as input. The grid test does no
 * database setup of its own, since MainActivity registers the database. The scan test calls
 * EasyActivityTest.startApp and reuses its accept helper to play a scale. tearDown closes the
 * singletons after either test.
 */
package com.zh.bt.scale.collect;

import static com.zh.bt.scale.collect.EasyActivityTest.accept;
import static com.zh.bt.scale.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.main.MainActivity;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The devices tab: its grid and adding a scale found by a BLE scan. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTabTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void gridListsStoredScalesAndPrinterAndFollowsPrinterOnline() throws Exception {
        // setup runs create, start and resume; with nothing stored, the tab must show its empty
        // layout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        GridView grid = main.findViewById(R.id.mGridView);
        waitFor(() -> main.findViewById(R.id.lay_nodevice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.lay_hava_device).getVisibility());

        new OrmliteDevDao().addDevice(new OrmliteDev("S1", "AA:BB:CC:11:22:33", "S1", "btScale"));
        SPHelper.put(main, "bt_printf_name", "P1");
        // Pausing and resuming makes the tab read the new scale and the printer name again.
        controller.pause().resume();
        // Two entries: the stored scale first, then the printer.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_hava_device).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lay_nodevice).getVisibility());
        assertEquals("S1", name(grid, 0));
        assertEquals("P1", name(grid, 1));

        View icon = main.findViewById(R.id.img_collect_print);
        // Online, then offline, so the icon must change both ways; idling the main looper delivers
        // each broadcast before the icon is checked.
        for (boolean online : new boolean[]{true, false}) {
            main.sendBroadcast(new Intent(DevicesConnectUtls.ACTION_PRINTF_ONLINE_STATUS).putExtra("online", online));
            ShadowLooper.idleMainLooper();
            assertEquals(online ? R.mipmap.collect_print_orange : R.mipmap.collect_print,
                    shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        // A fresh row for the scale is built and its root clicked; the started intent must carry
        // the scale's address and name, joined with | so that one assertion compares both.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.lay_root).performClick();
        Intent easy = shadowOf(main).getNextStartedActivity();
        assertEquals(EasyActivity.class.getName(), easy.getComponent().getClassName());
        assertEquals("AA:BB:CC:11:22:33|S1", easy.getStringExtra("address") + "|" + easy.getStringExtra("name"));

        // The add button opens a popup whose smart-device entry starts the scan screen.
        main.findViewById(R.id.img_add).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rel_smartdev).performClick();
        assertEquals(DetailConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String name(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void scanListsNewScalesStrongestFirstAndTapBindsOrFails() throws Exception {
        // startApp also opens the database, so the stored Old scale exists before the screen
        // scans.
        Application app = EasyActivityTest.startApp();
        new OrmliteDevDao().addDevice(new OrmliteDev("Old", "AA:BB:CC:00:00:01", "Old", "btScale"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        DetailConnectActivity activity = Robolectric.buildActivity(DetailConnectActivity.class,
                DetailConnectActivity.getLaunchIntent(app)).setup().get();
        // Exactly one LE scan must be running, and its callback receives the advertisements.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        String[] names = {"Weak", "Strong", null, "Old"};
        String[] addresses = {"AA:BB:CC:00:00:02", "AA:BB:CC:00:00:03", "AA:BB:CC:00:00:04", "AA:BB:CC:00:00:01"};
        // The unnamed device and the already stored Old are left out despite their stronger
        // signals, leaving Weak and Strong, listed strongest first: -40 before -80.
        int[] rssi = {-80, -40, -30, -20};
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice(addresses[i]);
            shadowOf(device).setName(names[i]);
            scan.onLeScan(device, rssi[i], new byte[]{2, 1, 6});
        }
        // The pause lets background handling of the results finish; three seconds of main-looper
        // time must then run the countdown to 0s and stop the scan.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0s", ((TextView) activity.findViewById(R.id.text_outtime)).getText().toString());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        ListView list = activity.findViewById(R.id.lv_scales);
        assertEquals(2, list.getAdapter().getCount());
        View strong = list.getAdapter().getView(0, null, list);
        assertEquals("Strong", ((TextView) strong.findViewById(R.id.tv_name)).getText().toString());

        // Tapping Strong opens a link that accept answers; success shows a dialog with btn_sure
        // and stores the scale after Old, hence index 1.
        strong.findViewById(R.id.rel_root).performClick();
        BluetoothDevice scale = adapter.getRemoteDevice(addresses[1]);
        accept(scale);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        Dialog succeed = ShadowDialog.getLatestDialog();
        List<OrmliteDev> devs = new OrmliteDevDao().queryAllDevices();
        assertEquals("Strong|AA:BB:CC:00:00:03|btScale", devs.get(1).getDevName() + "|"
                + devs.get(1).getMacAddr() + "|" + devs.get(1).getDevType());
        succeed.findViewById(R.id.btn_sure).performClick();

        // The weak scale takes the link and drops it again on every try.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rel_root).performClick();
        BluetoothDevice weak = adapter.getRemoteDevice(addresses[0]);
        // A one-element array, because the lambda can only change array contents; it counts the
        // GATTs already played, so each new try gets exactly one connect and one drop.
        int[] dropped = {0};
        waitFor(() -> {
            List<BluetoothGatt> gatts = shadowOf(weak).getBluetoothGatts();
            for (; dropped[0] < gatts.size(); dropped[0]++) {
                shadowOf(gatts.get(dropped[0])).notifyConnection(addresses[0]);
                shadowOf(gatts.get(dropped[0])).notifyDisconnection(addresses[0]);
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // The success dialog also has btn_sure, so only identity tells the failure dialog
            // apart from it.
            return latest != succeed && latest.findViewById(R.id.btn_sure) != null;
        });
        // Three GATTs: the app gives up after its third failed link, shows the dialog and does not
        // store Weak.
        assertEquals(3, shadowOf(weak).getBluetoothGatts().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new OrmliteDevDao().isExit(addresses[0]));
    }
}
