/*
 * Keeps BLE GATT connections to a scale in a map of BluetoothInfo records keyed by address, and
 * sends and receives scale commands over them. connectScale starts a polling thread that
 * reconnects the address in nowAddress whenever its record is offline: it calls connect to open
 * GATT, then doConnectScale to block until the callback has discovered services. The callback
 * moves each record from connecting to connected to STATE_CONNECTED_FINISH, stores the write
 * characteristic and enables notifications. Notifications are parsed to JSON; tare and zero
 * results land in volatile fields that sendGoTabCmd and sendGoZeroCmd poll, and other commands are
 * broadcast. Write completions set sendOk, which paces chunked sends.
 */
package com.zh.bt.scale.servies;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.android.bt.scale.protocol.ProtocolNative;
import com.zh.bt.scale.common.bean.BluetoothInfo;
import com.zh.bt.scale.common.utils.BtPrintCmdUtil;
import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.ScaleCmdUtil;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BtScaleUtils {
    private final static String TAG = "DevicesService";
    // 服务发现完成后的连接状态
    private final static int STATE_CONNECTED_FINISH = 3;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private ScaleConnectThread connectThread;
    /**
     * Records keyed by device id, which is the address. connect and the polling thread add
     * entries, the GATT callback updates them, and the send methods read them; only clearAll
     * removes entries.
     */
    private HashMap<String, BluetoothInfo> bluetoothGattMap = new HashMap<>();
    /**
     * Target address set by connectScale. The polling thread reconnects to it, and the tare and
     * zero commands are written to it.
     */
    private String nowAddress;
    /**
     * Volatile because the GATT callback thread writes it while sendGoTabCmd polls it on the
     * caller's thread; -1 means no reply yet and 1 is the value that ends the wait.
     */
    private volatile int sendGoTabRet;
    private volatile int sendGoZeroRet;
    /**
     * Set to true by onCharacteristicWrite and cleared before each chunk in sendLongDataToScale,
     * so each chunk can wait for its own write completion.
     */
    private volatile boolean sendOk;

    public BtScaleUtils(Context context, BluetoothAdapter bluetoothAdapter) {
        mContext = context;
        mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * 解析接收到的数据
     */

    private void doParseReceiverData(String id, BluetoothGattCharacteristic characteristic) {
        // Called for each notification. The raw bytes are turned into an uppercase hex string and
        // passed to ScaleCmdUtil.parseScaleCmd, which returns either JSON or the marker
        // "parseCmdError"; a marker result is dropped without further action.
        byte[] data = characteristic.getValue();
        String strData = ScaleUtil.bytesToHexString(data).toUpperCase();
        LogUtils.d(TAG, "ble蓝牙收到数据 = " + strData);
        if (strData != null && strData.length() > 0) {
            String json = ScaleCmdUtil.parseScaleCmd(strData);
            LogUtils.d(TAG, "ble蓝牙数据 --> json = " + json);
            if (!json.equals("parseCmdError")) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String cmd = jsonObject.getString("CMD");
                    // Tare and zero replies only record RESULT, so a send loop that is waiting can
                    // see the value 1. Every other CMD is forwarded unchanged as an
                    // ACTION_EXTRA_DATA broadcast.
                    switch (cmd) {
                        case "goTab":
                            sendGoTabRet = jsonObject.getInt("RESULT");
                            break;
                        case "goZero":
                            sendGoZeroRet = jsonObject.getInt("RESULT");
                            break;
                        default:
                            DevicesConnectUtls.getInstance().broadcastOtherData(json);
                            break;
                    }
                } catch (JSONException e) {
                    // JSON that cannot be parsed, or that lacks CMD or RESULT, is logged and
                    // dropped, and no broadcast is sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the monitoring thread only if none is running. A later call only changes nowAddress,
     * and the running thread picks up the new target on its next poll, which comes within about 5
     * s. The method is synchronized with disConnectScale so the two cannot race on connectThread.
     */
    public synchronized void connectScale(String address) {
        nowAddress = address;
        if (connectThread == null) {
            connectThread = new ScaleConnectThread();
            connectThread.start();
        }
    }

    /**
     * Teardown order: ask every GATT to disconnect, then close them all, then stop the thread.
     * stopThread clears its flag and interrupts any sleep. connectThread is then nulled so that a
     * later connectScale starts a fresh thread. nowAddress is kept.
     */
    public synchronized void disConnectScale() {
        disconnectAll();
        closeAll();
        if (connectThread != null) {
            connectThread.stopThread();
        }
        connectThread = null;
        DevicesConnectUtls.getInstance().setScaleOnline(false);
    }

    /**
     * With isPackage true, cmdStr is first wrapped by the native ProtocolNative.packageScaleCmd.
     * An empty result or "packageCmdError" rejects the command. The hex string is then sent as a
     * single characteristic write. The return value only says whether the write was started, not
     * whether the scale replied.
     */
    public synchronized boolean sendDataToScale(String id, String cmdStr, boolean isPackage) {
        if (ScaleUtil.isStringEmpty(cmdStr)) {
            LogUtils.e(TAG, "蓝牙指令错误 cmdStr = " + cmdStr);
            return false;
        }
        boolean isSendOk;
        if (isPackage) {
            String packageCmd = ProtocolNative.packageScaleCmd(cmdStr);
            if (ScaleUtil.isStringEmpty(packageCmd) || packageCmd.equals("packageCmdError")) {
                LogUtils.e(TAG, "蓝牙指令错误 cmdStr = " + cmdStr + " :  cmd = " + packageCmd);
                return false;
            }
            cmdStr = packageCmd;
        }
        byte[] byteData = ScaleUtil.hexStringToBytes(cmdStr);
        isSendOk = wirteData(id, byteData);
        LogUtils.d(TAG, "send data = " + cmdStr + " : " + isSendOk);
        return isSendOk;
    }

    /**
     * Sends a long hex string in 40-character chunks, which are 20 bytes each at two hex
     * characters per byte. The chunk count is the length divided by 40, rounded up: 90 characters
     * give 2 remainder 10, so 3 chunks covering 0–40, 40–80 and 80–90. The method returns true
     * once every chunk has been attempted, whatever each write returned.
     */
    public synchronized boolean sendLongDataToScale(String id, String strLong) {
        if (ScaleUtil.isStringEmpty(strLong)) {
            return false;
        }
        int position;
        int splitLen = 40;
        if (strLong.length() % splitLen == 0) {
            position = strLong.length() / splitLen;
        } else {
            position = strLong.length() / splitLen + 1;
        }
        for (int i = 0; i < position; i++) {
            String sendData;
            if (i == position - 1) {
                sendData = strLong.substring(i * splitLen);
            } else {
                sendData = strLong.substring(i * splitLen, (i + 1) * splitLen);
            }
            // After each write it polls sendOk up to 100 times at 2 ms intervals, about 200 ms in
            // all, before moving on. If no completion arrives, the next chunk is still sent when
            // the wait runs out.
            int timeout = 100;
            sendOk = false;
            boolean isSendOk = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
            LogUtils.d(TAG, "send good data more than 20 byte :" + sendData + " : " + isSendOk);
            while (timeout-- > 0 && (!sendOk)) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Fails unless the adapter exists, the record exists, it holds an open GATT and it has a write
     * characteristic. The write characteristic is only set once service discovery has run, so
     * writes before then return false.
     */
    private boolean wirteData(String id, byte[] byteData) {
        BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
        if (mBluetoothAdapter == null || bluetoothInfo == null || byteData == null || bluetoothInfo.getBluetoothGatt() == null || bluetoothInfo.getWriteCharacter() == null) {
            return false;
        }
        bluetoothInfo.getWriteCharacter().setValue(byteData);
        return bluetoothInfo.getBluetoothGatt().writeCharacteristic(bluetoothInfo.getWriteCharacter());
    }

    /**
     * Gets or creates the record for address. If that record already holds an open GATT for the
     * same address, it is reused through BluetoothGatt.connect. Otherwise a new GATT is opened
     * with autoConnect false and a ScalcCallback bound to the address. Both paths leave the state
     * at STATE_CONNECTING, which doConnectScale then waits on. close nulls the GATT, so after
     * doConnectSacle's closeAll this method always takes the new-GATT path.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtils.e(TAG, "connect : BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothInfo bluetoothInfo = bluetoothGattMap.get(address);
        if (bluetoothInfo == null) {
            bluetoothInfo = new BluetoothInfo();
            bluetoothInfo.setId(address);
            bluetoothGattMap.put(address, bluetoothInfo);
        }
        if (bluetoothInfo.getAddress() != null && address.equals(bluetoothInfo.getAddress()) && bluetoothInfo.getBluetoothGatt() != null) {
            LogUtils.d(TAG, "connect : Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothInfo.getBluetoothGatt().connect()) {
                bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTING);
                return true;
            } else {
                return false;
            }
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils.e(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        final BluetoothGatt bluetoothGatt = device.connectGatt(mContext, false, new ScalcCallback(address));
        if (bluetoothGatt == null) {
            return false;
        }
        LogUtils.d(TAG, "create a new connection for " + address);
        bluetoothInfo.setAddress(address);
        bluetoothInfo.setBluetoothGatt(bluetoothGatt);
        bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTING);
        return true;
    }

    /**
     * Only asks the link to drop; the GATT object is kept so close can release it afterwards.
     * Unknown ids, or records without a GATT, are ignored.
     */
    public void disconnect(String id) {
        if (mBluetoothAdapter == null || bluetoothGattMap.get(id) == null || bluetoothGattMap.get(id).getBluetoothGatt() == null) {
            return;
        }
        bluetoothGattMap.get(id).getBluetoothGatt().disconnect();
    }

    /**
     * Releases the GATT and resets the record to offline and disconnected with a null GATT, so the
     * next connect opens a fresh one. The record itself stays in the map.
     */
    public void close(String id) {
        if (mBluetoothAdapter == null || bluetoothGattMap.get(id) == null || bluetoothGattMap.get(id).getBluetoothGatt() == null) {
            return;
        }
        bluetoothGattMap.get(id).getBluetoothGatt().close();
        bluetoothGattMap.get(id).setOnline(false);
        bluetoothGattMap.get(id).setBluetoothGatt(null);
        bluetoothGattMap.get(id).setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
    }

    public void disconnectAll() {
        for (String id : bluetoothGattMap.keySet()) {
            disconnect(id);
        }
    }

    public void closeAll() {
        for (String id : bluetoothGattMap.keySet()) {
            close(id);
        }
    }

    /**
     * Same teardown as disconnectAll followed by closeAll, but it also drops every record, so the
     * next connect creates new ones.
     */
    public void clearAll() {
        disconnectAll();
        closeAll();
        bluetoothGattMap.clear();
    }

    /**
     * Blocks for up to 50 polls of 100 ms, about 5 s, until the callback sets
     * STATE_CONNECTED_FINISH. It returns 0 on success and -1 when there is no record, when it
     * times out, or as soon as the callback reports a disconnect. The two failure cases after the
     * record check both tear down the GATT first.
     */
    public int doConnectScale(String address) {
        BluetoothInfo bluetoothInfo = bluetoothGattMap.get(address);
        if (bluetoothInfo == null) {
            return -1;
        }
        LogUtils.d(TAG, "connecting...... address = " + address);
        int connectTimeout = 50;
        while (bluetoothInfo.getConnectionState() != STATE_CONNECTED_FINISH && connectTimeout-- > 0) {
            if (bluetoothInfo.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                disconnect(bluetoothInfo.getId());
                close(bluetoothInfo.getId());
                LogUtils.d(TAG, "结束获取状态 State = " + bluetoothInfo.getConnectionState());
                return -1;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // When the state check fails the loop ends before decrementing, so success leaves
        // connectTimeout at 0 or more. Running out evaluates 0-- as false and leaves -1, which is
        // how a timeout is told apart from success.
        if (connectTimeout < 0) {
            disconnect(bluetoothInfo.getId());
            close(bluetoothInfo.getId());
            LogUtils.d(TAG, "蓝牙连接失败 State = " + bluetoothInfo.getConnectionState());
            return -1;
        }
        return 0;
    }

    /**
     * Resets sendGoTabRet to -1, then writes the tare command and waits 500 ms for the parser to
     * set the result to 1. Trace with timeout 2: after write 1 it becomes 1, after write 2 it
     * becomes 0, and after write 3 the check 0 <= 0 leaves -1 and returns false. That is 3
     * attempts over about 1.5 s, and a reply seen after any attempt returns true.
     */
    public boolean sendGoTabCmd() {
        String goTab = ScaleCmdUtil.packageGoTabCmd();
        if (!goTab.equals("packageCmdError")) {
            sendGoTabRet = -1;
            int timeout = 2;
            while (true) {
                byte[] bytes = ScaleUtil.hexStringToBytes(goTab);
                boolean isSendOK = wirteData(nowAddress, bytes);
                LogUtils.d(TAG, "去皮指令 byte :" + goTab + " : " + isSendOK);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sendGoTabRet == 1) {
                    break;
                }
                if (timeout-- <= 0) {
                    break;
                }
            }
            if (timeout < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same three-attempt, 500 ms retry scheme as sendGoTabCmd, but for the zero command, tracked
     * through sendGoZeroRet.
     */
    public boolean sendGoZeroCmd() {
        String goZero = ScaleCmdUtil.packageGoZeroCmd();
        if (!goZero.equals("packageCmdError")) {
            sendGoZeroRet = -1;
            int timeout = 2;
            while (true) {
                byte[] bytesZero = ScaleUtil.hexStringToBytes(goZero);
                boolean isSendOKZero = wirteData(nowAddress, bytesZero);
                LogUtils.d(TAG, "置零指令 byte :" + goZero + " : " + isSendOKZero);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sendGoZeroRet == 1) {
                    break;
                }
                if (timeout-- <= 0) {
                    break;
                }
            }
            if (timeout < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Monitoring loop. It sleeps 1 s while OrmliteDatabaseHandler has no instance; after that it
     * runs a reconnect check every 5 s until stopThread clears isStart.
     */
    class ScaleConnectThread extends Thread {
        private volatile boolean isStart = true;

        public void stopThread() {
            isStart = false;
            interrupt();
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "开启电子秤蓝牙连接监控线程....");
            while (isStart) {
                LogUtils.d(TAG, "智能收银秤连接线程轮询中 ......");
                try {
                    if (OrmliteDatabaseHandler.getInstance() == null) {
                        Thread.sleep(1000);
                    } else {
                        doConnectSacle();
                        Thread.sleep(5000);
                    }
                } catch (Exception e) {
                    // Also catches the InterruptedException raised by stopThread's interrupt; the
                    // loop then re-reads isStart and exits.
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG, "退出电子秤蓝牙连接监控线程!");
        }

        /**
         * Runs only while the adapter is enabled and an address is set. An offline record triggers
         * a full teardown and connect, a 100 ms pause, and then up to about 5 s blocked in
         * doConnectScale. On success the record is marked online and ESC 'i' is sent to the
         * printer. The current online flag is broadcast and stored on every poll, even when it has
         * not changed.
         */
        private void doConnectSacle() {
            if (mBluetoothAdapter.isEnabled() && !ScaleUtil.isStringEmpty(nowAddress)) {
                BluetoothInfo bluetoothInfo = bluetoothGattMap.get(nowAddress);
                if (bluetoothInfo == null) {
                    bluetoothInfo = new BluetoothInfo();
                    bluetoothInfo.setId(nowAddress);
                    bluetoothGattMap.put(nowAddress, bluetoothInfo);
                }
                if (!bluetoothInfo.isOnline()) {
                    LogUtils.d(TAG, "重新连接电子秤.....");
                    disconnectAll();
                    closeAll();
                    connect(nowAddress);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (doConnectScale(nowAddress) == 0) {
                        bluetoothInfo.setOnline(true);
                        DevicesConnectUtls.getInstance().sendCmdToPrintf(new byte[]{BtPrintCmdUtil.ESC, 'i'});
                    }
                }
                DevicesConnectUtls.getInstance().broadcastScaleOnLine(bluetoothInfo.isOnline());
                DevicesConnectUtls.getInstance().setScaleOnline(bluetoothInfo.isOnline());
            }
        }
    }

    /**
     * Holds the id of the record it updates, so several devices can each have their own callback.
     * Android calls these methods on its own Binder thread, not on the polling thread.
     */
    private class ScalcCallback extends BluetoothGattCallback {
        private String id;

        public ScalcCallback(String scalcId) {
            id = scalcId;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connected state only starts service discovery; the record reaches
            // STATE_CONNECTED_FINISH later, in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.d(TAG, id + " BLE蓝牙连接成功...");
                BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
                if (bluetoothInfo != null) {
                    bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTED);
                    if (bluetoothInfo.getBluetoothGatt() != null) {
                        bluetoothInfo.getBluetoothGatt().discoverServices();
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Marking the record offline makes the polling thread reconnect on its next pass,
                // and makes a running doConnectScale return -1. The cached service list is then
                // refreshed.
                LogUtils.e(TAG, id + " BLE蓝牙断开连接! status = " + status);
                BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
                if (bluetoothInfo != null) {
                    bluetoothInfo.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                    bluetoothInfo.setOnline(false);
                    if (bluetoothInfo.getBluetoothGatt() != null) {
                        refreshGattCache(bluetoothInfo.getBluetoothGatt());
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Characteristics are configured before the finish state is set, so wirteData has its
            // write characteristic by the time doConnectScale returns. An empty service list
            // leaves the state at CONNECTED, and doConnectScale then times out.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.d(TAG, id + " BLE蓝牙发现服务成功...");
                BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
                if (bluetoothInfo != null && bluetoothInfo.getBluetoothGatt() != null) {
                    List<BluetoothGattService> gattServices = bluetoothInfo.getBluetoothGatt().getServices();
                    if (gattServices != null && gattServices.size() > 0) {
                        displayGattServices(gattServices);
                        bluetoothInfo.setConnectionState(STATE_CONNECTED_FINISH);
                        bluetoothInfo.setOnline(true);
                    }
                }
            } else {
                BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
                if (bluetoothInfo != null) {
                    bluetoothInfo.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                    bluetoothInfo.setOnline(false);
                }
                LogUtils.e(TAG, id + " BLE蓝牙发现服务失败！ status = " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        /**
         * Sets sendOk for any write to the write characteristic's UUID, whatever the status value
         * is.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().toString().equals("00002b10-0000-1000-8000-00805f9b34fb")) {
                sendOk = true;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from the characteristic enabled in displayGattServices arrive here and
            // go to the parser with this callback's id.
            doParseReceiverData(id, characteristic);
        }

        /**
         * Calls BluetoothGatt's refresh method through reflection. If the method is absent or the
         * call throws, the error is logged and false is returned.
         */
        private boolean refreshGattCache(BluetoothGatt gatt) {
            boolean result = false;
            try {
                if (gatt != null) {
                    Method refresh = BluetoothGatt.class.getMethod("refresh");
                    if (refresh != null) {
                        refresh.setAccessible(true);
                        result = (boolean) refresh.invoke(gatt);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LogUtils.d(TAG, "refreshDeviceCache return = " + result);
            return result;
        }

        /**
         * Walks every characteristic of every service. On the notify UUID it enables local
         * notification and then writes ENABLE_NOTIFICATION_VALUE to each descriptor so the scale
         * starts pushing data. The write UUID is stored as the target for wirteData.
         */
        private void displayGattServices(List<BluetoothGattService> gattServices) {
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
                if (bluetoothInfo != null) {
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        LogUtils.d(TAG, "writeType = " + gattCharacteristic.getWriteType());
                        LogUtils.d(TAG, "uuid = " + gattCharacteristic.getUuid().toString());
                        if (gattCharacteristic.getUuid().toString().equals("00002b11-0000-1000-8000-00805f9b34fb")) {       //注册特定服务
                            if (mBluetoothAdapter != null && bluetoothInfo.getBluetoothGatt() != null) {
                                if (bluetoothInfo.getBluetoothGatt().setCharacteristicNotification(gattCharacteristic, true)) {
                                    List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                                    if (descriptors != null && descriptors.size() > 0) {
                                        for (BluetoothGattDescriptor mBluetoothGattDescriptor : descriptors) {
                                            mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            bluetoothInfo.getBluetoothGatt().writeDescriptor(mBluetoothGattDescriptor);
                                        }
                                    }
                                }
                            }
                        } else if (gattCharacteristic.getUuid().toString().equals("00002b10-0000-1000-8000-00805f9b34fb")) {
                            bluetoothInfo.setWriteCharacter(gattCharacteristic);
                        }
                    }
                }
            }
        }
    }
}
