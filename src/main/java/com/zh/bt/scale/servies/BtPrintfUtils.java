/*
 * Keeps a Bluetooth printer connected over an RFCOMM socket and feeds it queued byte packets.
 * connectPrint starts a connect thread that loops until stopped: it starts pairing when the device
 * is unbonded, opens a socket when it is bonded, reports the result to the caller's Handler and
 * pushes the online flag to DevicesConnectUtls on every pass. After a successful connect it starts
 * a send thread that drains sendDeque, which selectCommand and printText fill, and writes each
 * packet to the socket. The socket, the online flag and the queue are shared by both threads and
 * callers; connectPrint, disConnectPrint and sendDataToPrint synchronize on the instance. Nothing
 * reaches the printer until a connection has started the send thread.
 */
package com.zh.bt.scale.servies;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zh.bt.scale.common.utils.BtPrintCmdUtil;
import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

public class BtPrintfUtils {
    /**
     * FIFO of raw packets: callers offer at the tail and the send thread polls the head; it is
     * cleared on each send-thread start or stop and after any failed write.
     */
    private LinkedBlockingDeque<byte[]> sendDeque = new LinkedBlockingDeque<byte[]>();
    private PrintDataSendThread sendThread;
    private BluetoothSocket bluetoothSocket;
    /**
     * The connect loop tries to connect only while this is false; it is set true after a
     * successful connect and false on connect or write errors and on disconnect.
     */
    private boolean isOnline;
    private String mAddress, mName;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private final static String TAG = "DevicesService";
    /**
     * Values of Message.what sent to the caller's handler; a success message also carries the
     * "address" and "name" bundle entries.
     */
    public static final int MSG_PRINT_CONNECT_SUCCEED = 10;
    public static final int MSG_PRINT_CONNECT_FAIL = 11;

    /**
     * The standard Serial Port Profile service UUID, used for every socket this class opens.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private Handler mHandler;
    private BtPrintConnectThread mBtPrintConnectThread;

    public BtPrintfUtils(Context context, BluetoothAdapter adapter) {
        this.mContext = context;
        this.mBluetoothAdapter = adapter;
    }


    /**
     * The queue is cleared before the new thread starts, so data left from an earlier connection
     * is not printed on this one.
     */
    public void startPrintSendThread() {
        sendDeque.clear();
        if (sendThread != null) {
            sendThread.stopThread();
            sendThread = null;
        }
        sendThread = new PrintDataSendThread();
        sendThread.start();
        // Label mode follows the stored "is_label_printer" flag, which defaults to false when no
        // value is stored.
        boolean isLabelPrinter = (boolean) SPHelper.get(mContext, "is_label_printer", false);
        if (isLabelPrinter) {
            if (PrintUtil.getInstance() != null) {
                PrintUtil.getInstance().openLabelPrinter();
            }
        } else {
            if (PrintUtil.getInstance() != null) {
                PrintUtil.getInstance().closeLabelPrinter();
            }
        }
        //初始化打印机
        DevicesConnectUtls.getInstance().sendCmdToPrintf(BtPrintCmdUtil.init_printer());
    }

    public void stopPrintSendThread() {
        // Returns at once when no send thread is running, so the connect loop can call this on
        // every offline pass.
        if (sendThread == null) return;
        sendDeque.clear();
        sendThread.stopThread();
        sendThread = null;
    }

    public void selectCommand(byte[] command) {
        // Null or empty commands are dropped; the others are written later by the send thread in
        // arrival order.
        if (command == null || command.length <= 0) return;
        sendDeque.offer(command);
    }

    public void printText(Context ctx,String text) {
        if (text == null || text.length() <= 0) return;
        byte[] gbkBytes = null;
        try {
            // Text is encoded as GBK, so plain ASCII "AB" becomes the two bytes 0x41 0x42; if the
            // encoding is unsupported, nothing is queued.
            gbkBytes = text.getBytes("gbk");
            // In Russian mode, the GBK bytes are converted by Russian_all_half before they are
            // queued.
            if (ScaleUtil.isRu(ctx)) {
                byte[] russianBytes = BtPrintCmdUtil.Russian_all_half(gbkBytes);
                sendDeque.offer(russianBytes);
            } else {
                sendDeque.offer(gbkBytes);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 解除蓝牙打印机绑定
     */
    public boolean btPrintUnbind() {
        // Returns true only when the reflective removeBond call returns true; an empty stored
        // address, a false result or any exception, which is caught and logged, gives false.
        String btPrintAdress = (String) SPHelper.get(mContext, "bt_printf_address", null);
        boolean unbind = false;
        if (ScaleUtil.isStringEmpty(btPrintAdress)) return false;
        BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(btPrintAdress);
        if (remoteDevice != null) {
            try {
                Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
                Boolean returnValue = (Boolean) removeBondMethod.invoke(remoteDevice);
                if (!returnValue) {
                    LogUtils.e(TAG, "解除配对方法调用失败！");
                } else {
                    unbind = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unbind;
    }

    /**
     * Handler, address and name are stored before the null check, so even a rejected call replaces
     * mHandler.
     */
    public synchronized void connectPrint(String address, String name, Handler handler) {
        this.mHandler = handler;
        mAddress = address;
        mName = name;
        if (mAddress == null || mName == null) return;
        // Only one connect thread runs at a time; the old one is stopped before a new one starts,
        // and the socket and isOnline are left as they are.
        if (mBtPrintConnectThread != null) {
            mBtPrintConnectThread.stopThread();
            mBtPrintConnectThread = null;
        }
        mBtPrintConnectThread = new BtPrintConnectThread();
        mBtPrintConnectThread.start();
    }

    public synchronized void disConnectPrint() {
        // The send thread is stopped first so no write happens after the socket is closed; the
        // connect thread is stopped next and the printer is then marked offline.
        stopPrintSendThread();
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bluetoothSocket = null;

        if (mBtPrintConnectThread != null) {
            mBtPrintConnectThread.stopThread();
            mBtPrintConnectThread = null;
        }
        isOnline = false;
        DevicesConnectUtls.getInstance().setPrintfOnline(isOnline);
    }

    /**
     * Returns false when there is no socket or stream; on an IOException it also marks the printer
     * offline so the next connect pass reconnects.
     */
    private synchronized boolean sendDataToPrint(byte[] data) {
        if (bluetoothSocket != null) {
            try {
                OutputStream os = bluetoothSocket.getOutputStream();
                if (os != null) {
                    os.write(data);
                    os.flush();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isOnline = false;
                DevicesConnectUtls.getInstance().setPrintfOnline(isOnline);
            }
        }
        return false;
    }

    public void clearHandler() {
        if (mHandler != null)
            mHandler = null;
    }

    private class BtPrintConnectThread extends Thread {
        private volatile boolean isStart = true;
        /**
         * The wait between passes starts at 10 seconds and changes to 3 seconds once the device is
         * seen unbonded or bonded; while bonding it keeps its current value.
         */
        private int sleepTime = 10000;

        public void stopThread() {
            isStart = false;
            // The interrupt cuts short the current sleep, so the loop sees isStart false and exits
            // without waiting out the full delay.
            interrupt();
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "开启蓝牙打印机连接线程！");
            while (isStart) {
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled()) {
                        if (!isOnline) {
                            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(mAddress);
                            if (remoteDevice != null) {
                                int bondState = remoteDevice.getBondState();
                                if (bondState == BluetoothDevice.BOND_NONE) {
                                    sleepTime = 3000;
                                    //开启配对 未配置状态
                                    try {
                                        // Pairing is started by reflection; a later pass that
                                        // finds the device bonded goes on to open a socket.
                                        BluetoothDevice.class.getMethod("createBond").invoke(remoteDevice);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (bondState == BluetoothDevice.BOND_BONDED) {
                                    //开启连接 已配置状态
                                    sleepTime = 3000;
                                    try {
                                        // Any earlier socket is closed before a new one is
                                        // created, so this class holds at most one open socket.
                                        if (bluetoothSocket != null) {
                                            try {
                                                bluetoothSocket.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        bluetoothSocket = null;
                                        bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                                        // connect() blocks until the link is up or throws, and a
                                        // throw goes to the failure branch below.
                                        bluetoothSocket.connect();
                                        isOnline = true;
                                        DevicesConnectUtls.getInstance().setPrintfOnline(isOnline);
                                        LogUtils.d(TAG, "连接蓝牙打印机成功！");
                                        // Read once: clearHandler may null the field meanwhile.
                                        Handler handler = mHandler;
                                        if (handler != null) {
                                            Message message = new Message();
                                            Bundle b = new Bundle();
                                            b.putString("address", mAddress);
                                            b.putString("name", mName);
                                            message.what = MSG_PRINT_CONNECT_SUCCEED;
                                            message.setData(b);
                                            handler.sendMessage(message);
                                        }
                                        // The send thread starts only after the socket is
                                        // connected, which also clears any packets queued while
                                        // offline.
                                        startPrintSendThread();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        // A socket that failed to connect is closed and dropped;
                                        // the loop retries after sleepTime.
                                        if (bluetoothSocket != null) {
                                            try {
                                                bluetoothSocket.close();
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                            }
                                            bluetoothSocket = null;
                                        }
                                        isOnline = false;
                                        DevicesConnectUtls.getInstance().setPrintfOnline(isOnline);
                                        LogUtils.d(TAG, "连接蓝牙打印机失败！");
                                        Handler handler = mHandler;
                                        if (handler != null) handler.sendEmptyMessage(MSG_PRINT_CONNECT_FAIL);
                                    }
                                }
                            }
                        }

                    }
                }
                // Every pass, whatever the branch, pushes and broadcasts the current state; while
                // offline, the send thread is stopped and its queue cleared.
                DevicesConnectUtls.getInstance().setPrintfOnline(isOnline);
                DevicesConnectUtls.getInstance().broadcastPrintfOnLine(isOnline);
                if (!isOnline) stopPrintSendThread();
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG, "退出蓝牙打印机连接线程！");
        }
    }

    private class PrintDataSendThread extends Thread {
        private volatile boolean isStart = true;

        public void stopThread() {
            isStart = false;
            interrupt();
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "开启蓝牙打印机-->发送数据线程....");
            while (isStart) {
                // A packet is written about every 10 ms while data is waiting; an empty queue is
                // checked once a second, so a new packet can wait up to about a second.
                if (sendDeque.size() > 0) {
                    byte[] tempbyte = sendDeque.poll();
                    if (tempbyte != null && tempbyte.length > 0) {
                        boolean sends = sendDataToPrint(tempbyte);
                        if (!sends) {
                            // One failed write discards all packets still queued, so a print job
                            // is never sent with a part missing from the middle.
                            sendDeque.clear();
                            LogUtils.d(TAG, "某个数据打印失败，清除所有打印数据！");
                        } else {
                            // Each sent packet is printed to standard output in hex.
                            System.out.println(ScaleUtil.bytesToHexString(tempbyte));
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            LogUtils.d(TAG, "停止蓝牙打印机-->发送数据线程!");
        }
    }


}
