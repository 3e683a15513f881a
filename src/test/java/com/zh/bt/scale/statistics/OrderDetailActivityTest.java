/*
 * Saves one order and brings a bonded printer online through DevicesConnectUtls. It then opens
 * OrderDetailActivity on the order and checks each field shown. Next it taps print and drains the
 * bytes written to the shadow socket until the ticket holds every field. It ends by building the
 * Chinese-layout print data for an order with no sender or recipient, which passes if no exception
 * is thrown.
 */
package com.zh.bt.scale.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.TestSupport;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private static final String PRINTER = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void showsTheOrderAndReprintsItOnTheBoundPrinter() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        TestSupport.openDatabase();
        long timestamp = System.currentTimeMillis();
        OrmliteOrder saved = new OrmliteOrder();
        saved.setId("Scale A");
        saved.setName("Rice");
        saved.setWeight("12.5");
        // Unit 3 is expected to show as the R.string.unit_lb text both on screen and on the
        // ticket.
        saved.setUnit(3);
        saved.setSender("Ann");
        saved.setRecipient("Bob");
        saved.setWeigher("Cid");
        saved.setDate(TimeUlit.timeMillisToDateStr(timestamp, ScaleConstants.DATE_FORMAT));
        saved.setTime(TimeUlit.timeMillisToDateStr(timestamp, "HH:mm:ss"));
        saved.setTimestamp(timestamp);
        new OrmliteOrderDao().orderAdd(saved);
        // The order is read back through the DAO rather than reusing saved, so the screen gets
        // what the database holds; the one-millisecond window picks out this row alone.
        OrmliteOrder order = new OrmliteOrderDao().queryOnTimeOrderTotalByPage(timestamp, timestamp + 1, 10, 0, "Scale A").get(0);

        // The bound printer, stored as the printer screen stores it, joins when the link starts.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        SPHelper.put(app, "bt_printf_address", PRINTER);
        SPHelper.put(app, "bt_printf_name", "Printer");
        // init reads the printer address from the preferences set just above and connects in the
        // background, so the keys must be stored first.
        DevicesConnectUtls.init(app);
        // The bytes the app writes to the printer are read from this sink later on.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // Polls up to 250 times at 20 ms, about five seconds, for the connection to set
        // isPrintfOnline.
        for (int i = 0; i < 250 && !DevicesConnectUtls.isPrintfOnline; i++) {
            Thread.sleep(20);
        }
        assertTrue(DevicesConnectUtls.isPrintfOnline);

        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.getLaunchIntent(app, order)).setup().get();
        assertEquals("Scale A", text(detail, R.id.edit_id));
        assertEquals(saved.getDate(), text(detail, R.id.edit_date));
        assertEquals(saved.getTime(), text(detail, R.id.edit_time));
        assertEquals("Rice", text(detail, R.id.edit_name));
        assertEquals("Ann", text(detail, R.id.edit_sender));
        assertEquals("Bob", text(detail, R.id.edit_recipient));
        assertEquals("Cid", text(detail, R.id.edit_weigher));
        // On screen the unit text follows the weight with no space; the ticket checked below puts
        // a space between them.
        assertEquals("12.5" + detail.getString(R.string.unit_lb), text(detail, R.id.edit_weight));

        detail.findViewById(R.id.btn_printf).performClick();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String expected = "12.5 " + detail.getString(R.string.unit_lb);
        // Up to 400 rounds of 20 ms; each round runs pending main-thread work and drains the sink,
        // and the loop stops once the recipient is in the text decoded as GBK.
        for (int i = 0; i < 400 && !bytes.toString("GBK").contains("Bob"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            while (sink.available() > 0) {
                bytes.write(sink.read());
            }
        }
        String ticket = bytes.toString("GBK");
        for (String field : new String[]{"Rice", expected, "Cid", "Scale A", "Ann", "Bob"}) {
            assertTrue(field + " in " + ticket, ticket.contains(field));
        }

        // The Chinese layout prints an order with no sender or recipient to its end.
        RuntimeEnvironment.setQualifiers("zh");
        // With sender and recipient null, the call must build the whole ticket without throwing.
        order.setSender(null);
        order.setRecipient(null);
        PrintUtil.getInstance().newPrintOrderData(1, order);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
