/*
 * Plays a BLE scale against EasyActivity through Robolectric's Bluetooth shadows. startApp
 * prepares permissions, the adapter, the database and the device links; accept answers the app's
 * newest GATT with the scale's service; send and weigh then push notify frames. The tests read the
 * effects of those frames from views, toasts, dialogs, popups, written bytes and the database.
 * Each test starts from one stored scale and a freshly created screen, and tearDown closes the
 * singletons so that the next test opens them again.
 */
package com.zh.bt.scale.collect;

import static com.zh.bt.scale.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.protocol.ProtocolNative;
import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleCmdUtil;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The weighing screen with a scale played by the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class EasyActivityTest {

    static final String ADDR = "AA:BB:CC:11:22:33";
    /**
     * The service and characteristics the scale offers; accept builds them, and send finds the
     * notify characteristic again by these ids.
     */
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
    /**
     * Text the screen puts before a device name, in both the name label and an order's id.
     */
    static final String PREFIX = "\u0412\u0421\u041a-\u0412\u0414-";

    private Application app;
    private BluetoothDevice device;
    private EasyActivity activity;

    /** Grants the permissions, turns Bluetooth on, opens the database and the device links. */
    static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        // Bluetooth is reported as enabled before any screen starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestSupport.openDatabase();
        DevicesConnectUtls.init(app);
        return app;
    }

    /** The scale accepts the app's latest GATT link and offers its notify and write characteristics. */
    static BluetoothGatt accept(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT is taken, since each retry by the app opens another one.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service and the notification permission are in place before the connection is
        // reported, so whatever the app does on connect already finds them.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    /** The scale notifies one frame: "4D50", type, length and data, CRC of type, length and data. */
    static void send(BluetoothGatt gatt, String body) {
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        // The CRC covers only the body, not the 4D50 header.
        byte[] frame = ScaleUtil.hexStringToBytes("4D50" + body + ProtocolNative.getDataCrc(body));
        notify.setValue(frame);
        // The change is delivered directly on the test thread, then the main looper is idled so
        // that the UI updates the app posts are applied before the caller asserts.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
        ShadowLooper.idleMainLooper();
    }

    /** Status bits: 0x80 sign, 0x40 stable, 0x20 tare, 0x10 zero, 0x08 over weight, 0-2 unit. */
    static void weigh(BluetoothGatt gatt, int status, String weight) {
        // The body is type 01 and length 0B, which is 11 bytes: one status byte, the weight
        // right-aligned in seven ASCII characters, and three zero bytes. For example, weigh(gatt,
        // 0x40, "2.50") sends status 40 followed by "   2.50".
        send(gatt, "010B" + String.format("%02X", status)
                + ScaleUtil.bytesToHexString(String.format("%7s", weight).getBytes()) + "000000");
    }

    @Before
    public void setUp() throws Exception {
        app = startApp();
        // The scale must be stored before the screen starts, because the screen is launched for
        // its address and name.
        new OrmliteDevDao().addDevice(new OrmliteDev("S1", ADDR, "S1", "btScale"));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR);
        activity = Robolectric.buildActivity(EasyActivity.class,
                EasyActivity.getLaunchIntent(app, ADDR, "S1")).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private BluetoothGatt connectScale() throws Exception {
        // Waits for the app to open a GATT, pauses briefly, answers it, then waits until the app
        // marks the scale online.
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        Thread.sleep(50);
        BluetoothGatt gatt = accept(device);
        waitFor(() -> DevicesConnectUtls.isScaleOnline);
        return gatt;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click runs whatever the click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void framesShowWeightSignUnitAndMarksAndOverWeightOnlyToasts() throws Exception {
        BluetoothGatt gatt = connectScale();
        // 0x80 | 0x40 | 0x20 | 0x03 means negative, stable, tared and unit 3, so -1.50 is shown in
        // lb with the stable and tare boxes ticked.
        weigh(gatt, 0x80 | 0x40 | 0x20 | 0x03, "1.50");
        assertEquals("-1.50", text(R.id.text_weight));
        assertEquals(activity.getString(R.string.unit_lb), text(R.id.text_unit));
        assertTrue(checked(R.id.checkbox_wending) && checked(R.id.checkbox_qupi) && !checked(R.id.checkbox_zhiling));

        // Only the zero bit and unit 0 are set: kg, with the zero box alone ticked.
        weigh(gatt, 0x10, "0.00");
        assertEquals("0.00", text(R.id.text_weight));
        assertEquals(activity.getString(R.string.unit_kg), text(R.id.text_unit));
        assertTrue(!checked(R.id.checkbox_wending) && !checked(R.id.checkbox_qupi) && checked(R.id.checkbox_zhiling));

        // An over-weight frame only toasts; the shown weight is still the 0.00 from before.
        weigh(gatt, 0x08, "99.99");
        assertEquals(activity.getString(R.string.over_weight), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(R.id.text_weight));

        // Stable with unit 5 is shown in liang, and the zero box clears again.
        weigh(gatt, 0x40 | 0x05, "3.20");
        assertEquals("3.20", text(R.id.text_weight));
        assertEquals(activity.getString(R.string.unit_liang), text(R.id.text_unit));
        assertTrue(checked(R.id.checkbox_wending) && !checked(R.id.checkbox_zhiling));
    }

    @Test
    public void tareIsConfirmedByTheScaleAndAnUnansweredZeroFails() throws Exception {
        BluetoothGatt gatt = connectScale();
        // The loading dialog must stay up until the scale answers; the test waits for the tare
        // command to be written before replying.
        click(R.id.lay_qupi);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        byte[] tare = ScaleUtil.hexStringToBytes(ScaleCmdUtil.packageGoTabCmd());
        waitFor(() -> Arrays.equals(tare, shadowOf(gatt).getLatestWrittenBytes()));
        // A reply frame of type 02 with one data byte closes the dialog without a toast.
        send(gatt, "02013A");
        waitFor(() -> !loading.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        // No reply is sent this time, so the dialog must close by itself within the 10 s that
        // waitFor allows, after the zero command has been written, and a failure toast follows.
        click(R.id.lay_zhiling);
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertArrayEquals(ScaleUtil.hexStringToBytes(ScaleCmdUtil.packageGoZeroCmd()),
                shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(activity.getString(R.string.text_send_zhiling_cmd_faile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accumulateAddsEachReadingOnceUntilZeroAndClearResets() throws Exception {
        BluetoothGatt gatt = connectScale();
        weigh(gatt, 0x40, "2.50");
        // Two clicks on one stable reading add it once, giving a sum of 2.5.
        click(R.id.lay_leiji);
        click(R.id.lay_leiji);
        assertEquals("2.5", text(R.id.text_sum));
        // A new reading with no zero in between is not added.
        weigh(gatt, 0x40, "1.00");
        click(R.id.lay_leiji);
        assertEquals("2.5", text(R.id.text_sum));
        // Zero plus stable (0x50) rearms accumulation, so the next 1.00 is added, giving 3.5.
        weigh(gatt, 0x50, "0.00");
        weigh(gatt, 0x40, "1.00");
        click(R.id.lay_leiji);
        assertEquals("3.5", text(R.id.text_sum));
        // Clear resets the sum, which is shown with one decimal as 0.0.
        click(R.id.lay_clear);
        assertEquals("0.0", text(R.id.text_sum));
    }

    @Test
    public void parametersAreStoredOnlyWhenNoFieldIsEmpty() {
        click(R.id.lay_set);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View view = popup.getContentView();
        int[] fields = {R.id.edit_name, R.id.edit_sender, R.id.edit_recipient, R.id.edit_weigher};
        int[] errors = {R.string.error_pop_set_name, R.string.error_pop_set_sender,
                R.string.error_pop_set_recipient, R.string.error_pop_set_weigher};
        // Rounds 0 to 3 each leave exactly one field blank, in field order; round 4 fills all
        // four, and only then are the values stored.
        for (int empty = 0; empty <= fields.length; empty++) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) view.findViewById(fields[i])).setText(i == empty ? "" : "v" + i);
            }
            view.findViewById(R.id.lay_save).performClick();
            if (empty < fields.length) {
                assertEquals(activity.getString(errors[empty]), ShadowToast.getTextOfLatestToast());
                // The name key stays unset even when only a later field is blank, so saving is all
                // or nothing.
                assertNull(SPHelper.get(app, "popSetName", null));
            }
        }
        // After the full round there is a saved toast, the popup is closed, and each key holds v0
        // to v3 in field order.
        assertEquals(activity.getString(R.string.text_save_s), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        String[] keys = {"popSetName", "popSetSender", "popSetRecipient", "popSetWeigher"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("v" + i, SPHelper.get(app, keys[i], null));
        }
    }

    @Test
    public void savingShowsTheSlipAndStoresTheOrder() throws Exception {
        String[] keys = {"popSetName", "popSetSender", "popSetRecipient", "popSetWeigher"};
        for (String key : keys) {
            // The parameters are stored before connecting, and the order must carry them.
            SPHelper.put(app, key, key + "!");
        }
        BluetoothGatt gatt = connectScale();
        // 0x41 means stable with unit 1, which the slip shows as g and the order stores as unit 1.
        weigh(gatt, 0x41, "12.50");
        click(R.id.lay_save);
        View slip = shadowOf(app).getLatestPopupWindow().getContentView();
        String unitG = activity.getString(R.string.unit_g);
        assertEquals("12.5 " + unitG, ((TextView) slip.findViewById(R.id.edit_weight)).getText().toString());
        assertEquals(PREFIX + "S1", ((TextView) slip.findViewById(R.id.edit_id)).getText().toString());
        // 'saved' is told only once the order is stored (the handler's lock holds the insert)
        ShadowToast.reset();
        synchronized (OrmliteDatabaseHandler.class) {
            slip.findViewById(R.id.lay_save).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());
        }

        waitFor(() -> activity.getString(R.string.text_save_s).equals(ShadowToast.getTextOfLatestToast()));
        OrmliteOrderDao dao = new OrmliteOrderDao();
        // The first stored order for the slip's id must carry the weight, the unit and the four
        // parameters.
        OrmliteOrder order = dao.queryOnTimeOrderTotalByPage(0, Long.MAX_VALUE, 10, 0, PREFIX + "S1").get(0);
        assertEquals("12.5", order.getWeight());
        assertEquals(1, order.getUnit());
        assertEquals("popSetName!|popSetSender!|popSetRecipient!|popSetWeigher!", order.getName() + "|"
                + order.getSender() + "|" + order.getRecipient() + "|" + order.getWeigher());
        // The stored date and time must match the slip's text exactly.
        assertEquals(((TextView) slip.findViewById(R.id.edit_date)).getText().toString(), order.getDate());
        assertEquals(((TextView) slip.findViewById(R.id.edit_time)).getText().toString(), order.getTime());
    }

    @Test
    public void renameRefusesATakenNameAndUnbindDeletesTheScale() throws Exception {
        // A second stored scale makes Other a taken name.
        new OrmliteDevDao().addDevice(new OrmliteDev("Other", "AA:BB:CC:11:22:44", "Other", "btScale"));
        // The first rename, to Other, is refused and the second, to Bench, goes through; the
        // dialog closes either way.
        for (String name : new String[]{"Other", "Bench"}) {
            click(R.id.lay_name_edit);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.text_edit)).setText(name);
            dialog.findViewById(R.id.btn_enter).performClick();
            waitFor(() -> !dialog.isShowing());
        }
        // The refusal toast is still the latest, so the successful rename shows no other toast.
        assertEquals(activity.getString(R.string.text_dev_is_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(PREFIX + "Bench", text(R.id.text_name));
        List<OrmliteDev> devs = new OrmliteDevDao().queryAllDevices();
        // The renamed scale keeps its place before Other.
        assertEquals("Bench|Other", devs.get(0).getDevName() + "|" + devs.get(1).getDevName());

        // Unbinding after confirmation finishes the screen and deletes only this scale.
        click(R.id.lay_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        waitFor(activity::isFinishing);
        assertFalse(new OrmliteDevDao().isExit(ADDR));
        assertTrue(new OrmliteDevDao().isExit("AA:BB:CC:11:22:44"));
    }
}
