/*
 * Drives the settings screen, opened from MainActivity's settings button, through one long flow.
 * The device editor must stay closed while no device exists. Clearing asks for confirmation, then
 * deletes orders but keeps devices. The about dialog shows the name and version. The editor lists
 * the stored scale and the printer kept in SPHelper, deletes both, clears the printer preferences
 * and removes the bond. waitFor polls for work done off the main thread, and the lock on
 * OrmliteDatabaseHandler.class is held to stall a reload at a chosen moment.
 */
package com.zh.bt.scale.other;

import static com.zh.bt.scale.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.zh.bt.scale.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Settings from the devices tab: clear the weighing data, the about dialog and the device editor.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    /**
     * The same address is stored in preferences and used to fetch the shadow BluetoothDevice,
     * which ties the preference entry to the bonded device.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void settingsClearOrdersShowAboutAndDeleteDevices() throws Exception {
        // MainActivity's setup needs the connect and scan permissions granted beforehand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.btn_set).performClick();
        // The settings button starts OtherActivity by intent, so the intent is taken from the
        // shadow and the activity is built from it by hand.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), settings.getComponent().getClassName());
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class, settings).setup();
        OtherActivity other = controller.get();

        // No device yet: the editor stays closed.
        other.findViewById(R.id.rel_del_device).performClick();
        // While the device list read at start is empty, rel_del_device starts no activity and only
        // shows a toast.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals(other.getString(R.string.text_no_device), ShadowToast.getTextOfLatestToast());

        // A scale, its order and a bound printer, saved as the add screens save them.
        new OrmliteDevDao().addDevice(new OrmliteDev("Scale A", "AA:BB:CC:00:00:01", "Scale A", "btScale"));
        OrmliteOrder order = new OrmliteOrder();
        order.setId("Scale A");
        order.setTimestamp(1000);
        new OrmliteOrderDao().orderAdd(order);
        // The editor reads the printer row from these two keys and clears them when the row is
        // deleted.
        SPHelper.put(other, "bt_printf_name", "Printer");
        SPHelper.put(other, "bt_printf_address", PRINTER);
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        // The device starts out bonded, so the later delete can be seen as a change to BOND_NONE.
        shadowOf(printer).setCreatedBond(true);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);

        other.findViewById(R.id.rel_clean).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The order is counted while the dialog is open, to show that nothing is deleted before
        // confirmation.
        assertEquals(1, orderCount());
        confirm.findViewById(R.id.btn_enter).performClick();
        // The delete runs off the main thread, so this polls until the count drops to 0 and the
        // success text is the latest toast.
        waitFor(() -> orderCount() == 0
                && other.getString(R.string.text_delete_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing removes orders only; the device saved above is kept.
        assertEquals(1, new OrmliteDevDao().queryAllDevices().size());

        other.findViewById(R.id.rel_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        String version = other.getPackageManager().getPackageInfo(other.getPackageName(), 0).versionName;
        assertEquals(other.getString(R.string.app_name), ((TextView) about.findViewById(R.id.text_name)).getText().toString());
        // The about dialog puts "v" before the package's version name.
        assertEquals("v" + version, ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        about.findViewById(R.id.btn_enter).performClick();

        // The device list is read again on resume; the editor opens once it holds the devices.
        controller.pause().resume();
        Intent[] edit = new Intent[1];
        waitFor(() -> {
            other.findViewById(R.id.rel_del_device).performClick();
            edit[0] = shadowOf(other).getNextStartedActivity();
            return edit[0] != null;
        });
        assertEquals(DeviceEditActivity.class.getName(), edit[0].getComponent().getClassName());
        ActivityController<DeviceEditActivity> editing = Robolectric.buildActivity(DeviceEditActivity.class, edit[0]).setup();
        DeviceEditActivity editor = editing.get();
        ListView listView = editor.findViewById(R.id.listview);
        ListAdapter rows = listView.getAdapter();
        // Two rows are expected: the scale from the database and the printer from preferences.
        waitFor(() -> rows.getCount() == 2);
        // While the list is read again on resume (the handler's lock holds the reload), the list
        // view shows no row that its adapter no longer has.
        synchronized (OrmliteDatabaseHandler.class) {
            editing.pause().resume();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(rows.getCount(), listView.getChildCount());
        }
        waitFor(() -> rows.getCount() == 2);
        assertEquals("Scale A", ((OrmliteDev) rows.getItem(0)).getDevName());
        assertEquals("Printer", ((OrmliteDev) rows.getItem(1)).getDevName());

        editor.findViewById(R.id.rel1).performClick();
        // With no row checked, rel1 shows a toast instead of asking to delete.
        assertEquals(editor.getString(R.string.text_del_no_device), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) {
            // getView with a null convert view builds a new row each time, so the check seen on
            // the second call must come from the adapter's own state, not the view.
            rows.getView(i, null, null).findViewById(R.id.checkbox).performClick();
            // A row bound again, as on a scroll, keeps its check.
            assertTrue(((CheckBox) rows.getView(i, null, null).findViewById(R.id.checkbox)).isChecked());
        }
        editor.findViewById(R.id.rel1).performClick();
        // Confirming deletes every checked row, and the editor then finishes itself; waitFor
        // covers the work done off the main thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        waitFor(editor::isFinishing);
        assertEquals(0, new OrmliteDevDao().queryAllDevices().size());
        assertNull(SPHelper.get(editor, "bt_printf_name", null));
        assertNull(SPHelper.get(editor, "bt_printf_address", null));
        // Deleting the printer row also removes its bond.
        assertEquals(BluetoothDevice.BOND_NONE, printer.getBondState());
    }

    /**
     * The range from 0 to Long.MAX_VALUE covers any timestamp, so this counts every Scale A order.
     */
    private static int orderCount() throws Exception {
        return new OrmliteOrderDao().queryShowOrdersCount(0, Long.MAX_VALUE, "Scale A");
    }
}
