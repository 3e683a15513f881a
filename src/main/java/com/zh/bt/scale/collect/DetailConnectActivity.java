/*
 * Scans for nearby Bluetooth LE scales for a fixed window, lists the named ones not already stored
 * in the local device table, strongest signal first, and binds the one the user taps. Scan results
 * arrive through mLeScanCallback into btlist. When the window ends, stopScanTask posts
 * MSG_SHOW_SCALE, and the handler copies a sorted snapshot into list, which backs the
 * ScaleListAdapter. A tap starts doConnectScale, which runs the blocking connect on a
 * BtConnectThread and reports the outcome through DetailConnectHandler messages. Scanning starts
 * only after Bluetooth is enabled and the permission request is granted.
 */
package com.zh.bt.scale.collect;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.bean.BluetoothData;
import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.adapter.ScaleListAdapter;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailConnectActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "DetailConnectActivity";

    /**
     * Message codes for DetailConnectHandler. Worker threads and the scan stop task post these
     * instead of calling the activity methods directly.
     */
    private static final int MSG_CONNECT_SUCCEED = 1301;
    private static final int MSG_RECONNECT = 1302;
    private static final int MSG_SHOW_SCALE = 1303;
    private static final int MSG_CONNECT_FAIL = 1304;
    private static final int MSG_FINISH = 1305;
    private static final int REQUEST_OPEN_BLUETOOTH = 101;
    private AlertDialog bindSucceedDialog;
    private AlertDialog bindErrorDialog;

    private BluetoothData data;
    private ImageView img_waiting;
    private TextView text_outtime;
    private LinearLayout lay_data;
    private Button btn_angin;
    private Animation  circle_anim;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The scan window in milliseconds. Both the stopScanTask delay and the countdown length use
     * it, so the displayed countdown reaches zero when scanning stops.
     */
    private static final int SCAN_PERIOD = 3 * 1000;
    /**
     * True from scanLeDevice(true) until either stopScanTask or stopScanBle runs. onClick reads it
     * to decide whether the rescan button starts or stops a scan.
     */
    private boolean isScaning ;
    private TimeCount time;
    private ScaleListAdapter mAdapter;
    /**
     * Backs the adapter and is changed only in toShowScale and toShowNoScale, each followed by
     * notifyDataSetChanged. The item click listener indexes into this list.
     */
    private List<BluetoothData> list = new ArrayList<>();
    /**
     * Keyed by the upper-cased MAC, so repeated advertisements from one device refresh its entry
     * instead of adding a duplicate. It is cleared at the start of each scan.
     */
    private HashMap<String, BluetoothData> btlist = new HashMap<>();
    private View view1;

    private DetailConnectHandler mHandler;
    /**
     * Counts reconnect attempts for the currently selected scale and is reset to 0 on every list
     * tap.
     */
    private int trytimes = 0;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Each scan result is handled on its own new thread, so btlist is written from these
            // threads and read by toShowScale on the handler thread, each under the map's lock.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String name = device.getName();
                    // Upper-casing makes the map key and the stored-device lookup use one spelling
                    // of the address.
                    String mac = device.getAddress().toUpperCase();
                    //跳过无名设备和已入库的设备
                    if(ScaleUtil.isStringEmpty(device.getName())){
                        return;
                    }

                    OrmliteDevDao ormlite;
                    try {
                        ormlite = new OrmliteDevDao();
                        // If the lookup throws, the exception is only printed and the device is
                        // still listed.
                        if (ormlite.isExit(mac)) return;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    synchronized (btlist) {
                        // A first sighting stores the name, RSSI and hex advertisement. Later
                        // sightings only refresh the RSSI, so the sort uses the latest reading.
                        if (!btlist.containsKey(mac)) {
                            String adv = ScaleUtil.bytesToHexString(scanRecord).toUpperCase();
                            btlist.put(mac, new BluetoothData(name, mac, rssi, adv));
                            LogUtils.d(TAG, " bt mac = " + mac + " rssi = " + rssi);
                        } else {
                            btlist.get(mac).setRssi(rssi);
                            LogUtils.d(TAG, " update rssi mac = " + mac + " rssi = " + rssi);
                        }
                    }
                }
            }).start();

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_connect;
    }

    private void toFinish() {
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    private void toConnectScaleSucceed() {
        hideLoading();
        setLoadingDialogMessage(null);
        showBindSucceedDialog();
    }

    private void toReConnectScale(){
        // Because of the post-increment, retries run while trytimes is 0 and 1. With the first
        // attempt made on tap, that is at most three attempts: tap, then retry at 0→1, then retry
        // at 1→2. At 2 the check fails and MSG_CONNECT_FAIL is posted.
        if(trytimes++<2) {
            doConnectScale();
        }else {
            mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
        }
    }

    private void toShowScale(){
        //数据更新
        list.clear();
        // The visible list is built from a copy taken under the lock, so sorting is not disturbed
        // by scan threads that finish after the scan stopped.
        if (btlist.size() > 0) {
            lay_data.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            List<Map.Entry<String, BluetoothData>> sortMap;
            synchronized (btlist) {
                sortMap = new ArrayList<>(btlist.entrySet());
            }
            Collections.sort(sortMap, new Comparator<Map.Entry<String, BluetoothData>>() {
                @Override
                public int compare(Map.Entry<String, BluetoothData> firstMapEntry, Map.Entry<String, BluetoothData> secondMapEntry) {
                    // Sorts by descending RSSI. Example: first = -70, second = -40 gives -40 -
                    // (-70) = 30 > 0, so the -40 device comes first.
                    return secondMapEntry.getValue().getRssi() - firstMapEntry.getValue().getRssi();
                }
            });

            for (int i = 0; i < sortMap.size(); i++) {
                list.add(sortMap.get(i).getValue());
            }
        }

        // When btlist is empty, this just clears the adapter. The result rows stay hidden from the
        // GONE set by toShowNoScale at scan start.
        mAdapter.notifyDataSetChanged();
        //停止扫描动画
        img_waiting.clearAnimation();
        btn_angin.setText(getString(R.string.text_re_scaning));
    }

    private void toShowNoScale(){
        list.clear();
        lay_data.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void toConnectFail() {
        hideLoading();
        setLoadingDialogMessage(null);
        showBindErrorDialog();
    }

    /**
     * Routes each message code to the matching activity method. When getSolid returns null, the
     * message is dropped.
     */
    static class DetailConnectHandler extends BaseHandler<DetailConnectActivity> {

        private DetailConnectHandler(DetailConnectActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailConnectActivity activity = getSolid();
            if (null == activity) return;
            switch (msg.what) {
                case MSG_RECONNECT:
                    activity.toReConnectScale();
                    break;

                case MSG_SHOW_SCALE:
                    activity.toShowScale();
                    break;

                case MSG_CONNECT_FAIL:
                    activity.toConnectFail();
                    break;

                case MSG_CONNECT_SUCCEED:
                    activity.toConnectScaleSucceed();
                    break;

                case MSG_FINISH:
                    activity.toFinish();
                    break;


            }
        }
    }

    /**
     * ret stays true when there is no DevicesConnectUtls instance, so a BtConnectThread still
     * starts and then posts MSG_CONNECT_FAIL. If connect returns false, a retry is posted and no
     * thread is started.
     */
    private void doConnectScale() {
        boolean ret = true;
        if(DevicesConnectUtls.getInstance() != null) {
            ret  = DevicesConnectUtls.getInstance().connect(data.getMacaddr());
            if(!ret) {
                ret = false;
                mHandler.sendEmptyMessage(MSG_RECONNECT);
            }
        }

        if(!ret) return;
        new BtConnectThread(data.getMacaddr()).start();
    }

    /**
     * Runs the blocking connect off the handler's thread. A result of 0 counts as success and any
     * other value triggers another retry. saveData runs here before MSG_CONNECT_SUCCEED is posted,
     * so the device is stored before the success dialog appears.
     */
    private class BtConnectThread extends Thread {
        private String devAddress;

        public BtConnectThread(String address) {
            devAddress = address;
        }

        @Override
        public void run() {
            if(DevicesConnectUtls.getInstance() != null) {
                int ret = DevicesConnectUtls.getInstance().doConnectScale(devAddress);
                LogUtils.d(TAG, "connect bluetooth address = " + devAddress + " ret =" + ret);
                if (ret == 0) {
                    saveData();
                    mHandler.sendEmptyMessage(MSG_CONNECT_SUCCEED);
                } else {
                    mHandler.sendEmptyMessage(MSG_RECONNECT);
                }

            }else {
                mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
            }
        }
    }

    private class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division truncates, and +1 rounds the shown seconds up. Example: 2500 ms
            // left gives 2 + 1 = "3s".
            text_outtime.setText(millisUntilFinished/1000 + 1 +"s");

        }

        @Override
        public void onFinish() {
            text_outtime.setText( "0s");
        }

    }

    /**
     * Ends a scan that ran its full window. scanLeDevice(false) removes this task, so a manual
     * stop is not followed by a late MSG_SHOW_SCALE.
     */
    private Runnable stopScanTask = new Runnable() {

        @Override
        public void run() {
            LogUtils.d(TAG, " ------------------------ > start connect ble device ... size = " + btlist.size());
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScaning = false;
            mHandler.sendEmptyMessage(MSG_SHOW_SCALE);
        }

    };

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, DetailConnectActivity.class);
    }

    @Override
    protected void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = new DetailConnectHandler(this);

        // Ticks once per second across the scan window and drives text_outtime.
        time = new TimeCount(SCAN_PERIOD, 1000);
        initView();

        openBluetooth();
    }

    /**
     * The order is enable Bluetooth, then request permissions, then scan. When Bluetooth is off,
     * the flow continues in onActivityResult after the enable request returns.
     */
    private void openBluetooth() {
        if(mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_OPEN_BLUETOOTH);
            }else {
                requestPermission();
            }
        } else {
            ToastUtils.showTextToast(getString(R.string.no_spourt_bt));
        }
    }

    /**
     * Scanning starts only in onGranted. On denial nothing happens, and the screen stays idle
     * until the user presses rescan.
     */
    private void requestPermission() {
        XXPermissions.with(this)
                .permission(Permission.Group.BLUETOOTH)//蓝牙权限组
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        startScanBle();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                    }
                });
    }

    @Override
    protected void doDestroy() {
        // Disconnects the scale through the shared DevicesConnectUtls instance, if one exists.
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().disConnectScale();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the enable request moves on to the permission request. A cancel
        // leaves the screen without scanning.
        if (requestCode == REQUEST_OPEN_BLUETOOTH && resultCode == RESULT_OK) {
            if(mBluetoothAdapter != null) {
                mBluetoothAdapter.enable();
                requestPermission();
            }
        }
    }

    private void initView() {
        LinearLayout btn_back = findViewById(R.id.btn_back);
        text_outtime = findViewById(R.id.text_outtime);
        btn_angin = findViewById(R.id.btn_angin);

        view1 = findViewById(R.id.view1);
        lay_data = findViewById(R.id.lay_data);
        img_waiting = findViewById(R.id.img_waiting);
        circle_anim = AnimationUtils.loadAnimation(getContext(), R.anim.xuanzhuan);
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setInterpolator(interpolator);


        mAdapter = new ScaleListAdapter(list, this);
        ListView lv = findViewById(R.id.lv_scales);
        lv.setAdapter(mAdapter);
        mAdapter.setListItemClickListener(new ScaleListAdapter.IListItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes the sorted snapshot produced by the last toShowScale.
                data = list.get(position);
                showLoading();
                setLoadingDialogMessage(getString(R.string.text_connecting));
                // Resetting the counter gives each newly tapped scale the full number of attempts.
                trytimes = 0;
                doConnectScale();
            }

        });

        btn_back.setOnClickListener(this);
        btn_angin.setOnClickListener(this);

    }

    /**
     * toShowNoScale hides the previous results immediately, so stale devices are not tapped during
     * the new scan.
     */
    private void startScanBle(){
        img_waiting.startAnimation(circle_anim);
        btn_angin.setText(getString(R.string.text_scaning));
        scanLeDevice(true);
        toShowNoScale();
    }

    private void stopScanBle(){
        isScaning = false;
        img_waiting.clearAnimation();
        scanLeDevice(false);
        btn_angin.setText(getString(R.string.text_re_scaning));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                stopScanBle();
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.btn_angin:
                // The same button starts a scan or ends one early. An early stop still shows
                // whatever was collected so far.
                if(!isScaning){
                    startScanBle();
                }else {
                    stopScanBle();
                    mHandler.sendEmptyMessage(MSG_SHOW_SCALE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stopping the scan first cancels the countdown and the pending stop task before the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键 时的操作
            stopScanBle();
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The parameter shadows the field, and the first line copies it into the field.
     */
    private void scanLeDevice(boolean isScaning) {
        this.isScaning = isScaning;
        if (isScaning) {
            // Cleared under the lock because callback threads from an earlier scan may still be
            // writing.
            synchronized (btlist) {
                btlist.clear();
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            // The stop task and the countdown share SCAN_PERIOD, so the visible timer matches the
            // real scan length.
            mHandler.postDelayed(stopScanTask, SCAN_PERIOD);
            time.start();
        } else {
            time.cancel();
            mHandler.removeCallbacks(stopScanTask);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }



    }

    /**
     * Called on the BtConnectThread and reads the data chosen by the last tap. The default name is
     * set to the device name. An SQLException is only printed, and success is still reported
     * afterwards.
     */
    private void saveData() {
        try {
            //设备入库
            OrmliteDevDao ormliteDevDao = new OrmliteDevDao();
            OrmliteDev ormliteDev = new OrmliteDev();
            String name = data.getName();
            ormliteDev.setDevName(name);
            ormliteDev.setDevType("btScale");
            ormliteDev.setDefName(name);
            ormliteDev.setMacAddr(data.getMacaddr());
            ormliteDevDao.addDevice(ormliteDev);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Built and shown on the first call only; later calls reuse and reshow the same dialog. The
     * custom layout is set on the window after show() so it replaces the dialog's own content.
     */
    private void showBindSucceedDialog() {
        if (bindSucceedDialog == null) {
            bindSucceedDialog = new AlertDialog.Builder(getContext()).create();
            bindSucceedDialog.setCanceledOnTouchOutside(false);
            bindSucceedDialog.setCancelable(false);
            bindSucceedDialog.show();
            Window window = bindSucceedDialog.getWindow();
            window.setContentView(R.layout.dialog_bindedsuccess);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_sure =window.findViewById(R.id.btn_sure);
            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bindSucceedDialog.dismiss();
                    // Closing goes through MSG_FINISH, so toFinish applies the fade transition.
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }
            });

        } else {
            bindSucceedDialog.show();
        }

    }

    /**
     * Like the success dialog it is created once, but its button only dismisses it, so the user
     * can tap another scale or scan again.
     */
    private void showBindErrorDialog() {
        if (bindErrorDialog == null) {
            bindErrorDialog = new AlertDialog.Builder(getContext()).create();
            bindErrorDialog.setCanceledOnTouchOutside(false);
            bindErrorDialog.setCancelable(false);
            bindErrorDialog.show();
            Window window = bindErrorDialog.getWindow();
            window.setContentView(R.layout.dialog_bind_fail);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_sure = window.findViewById(R.id.btn_sure);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindErrorDialog.dismiss();
                }
            });
        } else {
            bindErrorDialog.show();
        }

    }
}
