/*
 * A process-wide singleton, built once by init, creates a printer helper and a scale helper on the
 * default Bluetooth adapter and starts connecting to the printer saved in preferences. It then
 * forwards printer and scale calls to those helpers. It also reports status through static online
 * flags that the helpers update, and through broadcasts for printer status, scale status and other
 * scale data. getInstance returns null before init and after onClose, and BtScaleUtils calls
 * through it.
 */
package com.zh.bt.scale.servies;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;

public class DevicesConnectUtls {
    public static boolean isPrintfOnline = false;
    public static boolean isScaleOnline = false;

    //打印机在线状态改变通知
    public final static String ACTION_PRINTF_ONLINE_STATUS = "DevicesService.ACTION_PRINTF_ONLINE_STATUS";
    //电子秤在线状态改变通知
    public final static String ACTION_SCALE_ONLINE_STATUS = "DevicesService.ACTION_SCALE_ONLINE_STATUS";
    public final static String ACTION_EXTRA_DATA = "DevicesService.ACTION_EXTRA_DATA";
    private static DevicesConnectUtls instance;
    private final String TAG = "DevicesService";
    private Context mContext;

    /**
     * PrintUtil is initialised before the helpers, and the printer helper is built before
     * connectSavedPrinter uses it.
     */
    private DevicesConnectUtls(Context context) {
        mContext = context;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        PrintUtil.initInstance(context);
        // 初始化蓝牙打印机连接
        btPrintfUtils = new BtPrintfUtils(mContext, bluetoothAdapter);
        btScaleUtils = new BtScaleUtils(mContext,bluetoothAdapter);
        connectSavedPrinter();
    }

    /**
     * Only the first call while instance is null builds the object; the context passed to later
     * calls is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DevicesConnectUtls.class) {
                if (instance == null) {
                    instance = new DevicesConnectUtls(context);
                }
            }
        }
    }

    public static DevicesConnectUtls getInstance() {
        return instance;
    }

    /**
     * Disconnects the printer, then the scale, and clears instance so that a later init builds a
     * fresh one.
     */
    public void onClose() {
        LogUtils.d(TAG, "DevicesService onClose");
        btPrintfUtils.disConnectPrint();
        btScaleUtils.disConnectScale();
        instance = null;
    }

    private void connectSavedPrinter() {
        // Address and name come from the preferences keys "bt_printf_address" and
        // "bt_printf_name". Without an address no connection is tried.
        String deviceId = (String) SPHelper.get(mContext, "bt_printf_address", null);
        String deviceName = (String) SPHelper.get(mContext, "bt_printf_name", null);
        if (!ScaleUtil.isStringEmpty(deviceId)) {
            btPrintfUtils.connectPrint(deviceId, deviceName, null);
        }
    }

    private BtPrintfUtils btPrintfUtils;
    /**
     * Same lookup as connectSavedPrinter, except that a missing saved address disconnects the
     * printer instead of doing nothing.
     */
    public void doCheckPrintsConnect() {
        String deviceId = (String) SPHelper.get(mContext, "bt_printf_address", null);
        String deviceName = (String) SPHelper.get(mContext, "bt_printf_name", null);
        if (!ScaleUtil.isStringEmpty(deviceId)) {
            btPrintfUtils.connectPrint(deviceId, deviceName, null);
        }else {
            btPrintfUtils.disConnectPrint();
        }
    }

    public void clearHandler() {
        btPrintfUtils.clearHandler();
    }

    public void setPrintfOnline(boolean isOnline) {
        isPrintfOnline = isOnline;
    }

    public void sendCmdToPrintf(byte[] command) {
        btPrintfUtils.selectCommand(command);
    }

    public void sendTextToPrintf(Context context, String str) {
        btPrintfUtils.printText(context, str);
    }

    public void connectPrint(String deviceId, String deviceName, Handler msgHandler) {
        btPrintfUtils.connectPrint(deviceId,deviceName,msgHandler);
    }

    public void disConnectPrint() {
        btPrintfUtils.disConnectPrint();
    }

    public void unRegisterPrint() {
        // The printer is disconnected before btPrintUnbind is called.
        btPrintfUtils.disConnectPrint();
        btPrintfUtils.btPrintUnbind();
    }

    public void broadcastPrintfOnLine(boolean isOnLine) {
        Intent intent = new Intent(ACTION_PRINTF_ONLINE_STATUS);
        intent.putExtra("online", isOnLine);
        mContext.sendBroadcast(intent);
    }

    private BtScaleUtils btScaleUtils;

    public void setScaleOnline(boolean isOnline) {
        isScaleOnline = isOnline;
    }

    /**
     * The receiver reads the boolean extra "online"; the printer status broadcast uses the same
     * key.
     */
    public void broadcastScaleOnLine(boolean isOnLine) {
        Intent intent = new Intent(ACTION_SCALE_ONLINE_STATUS);
        intent.putExtra("online", isOnLine);
        mContext.sendBroadcast(intent);
    }

    public void broadcastOtherData(String json) {
        Intent intent = new Intent(ACTION_EXTRA_DATA);
        // The JSON text from the scale parser is carried in the extra "data".
        intent.putExtra("data", json);
        mContext.sendBroadcast(intent);
    }

    public void disconnectAll() {
        // Besides delegating, this clears the static isScaleOnline flag directly. No status
        // broadcast is sent, unlike the poll in BtScaleUtils.
        btScaleUtils.disconnectAll();
        isScaleOnline = false;
    }

    public void closeAll() {
        btScaleUtils.closeAll();
        isScaleOnline = false;
    }

    public void connectScale(String address) {
        btScaleUtils.connectScale(address);
    }

    public void disConnectScale() {
        // The flag is cleared first, before the scale helper's teardown also reports the scale
        // offline.
        isScaleOnline = false;
        btScaleUtils.disConnectScale();
    }

    public boolean connect(String address) {
        return btScaleUtils.connect(address);
    }

    public int doConnectScale(String address) {
        return btScaleUtils.doConnectScale(address);
    }

    public boolean sendLongDataToScale(String nowAddress, String cmdData) {
        return btScaleUtils.sendLongDataToScale(nowAddress, cmdData);
    }

    public boolean sendDataToScale(String address, String cmdData,boolean isPackage) {
        return btScaleUtils.sendDataToScale(address,cmdData,isPackage);
    }

    public boolean sendGoTabCmd() {
        return btScaleUtils.sendGoTabCmd();
    }
    public boolean sendGoZeroCmd() {
        return btScaleUtils.sendGoZeroCmd();
    }
}
