/*
 * Lets the user pick a Bluetooth printer from a discovery scan, connect to it, and save its name
 * and address as the bound printer. init first drops any current printer connection and wires the
 * list, then either asks the system to enable Bluetooth or requests permissions before discovery
 * starts. Found-device and discovery-finished broadcasts come through a receiver that is
 * registered only between onResume and onPause. Found devices are deduplicated by address and
 * shown through PrintfHandler. Tapping a row starts a connect through DevicesConnectUtls with a
 * timeout task, and the connect result, returned as handler messages, drives the success or error
 * dialog.
 */
package com.zh.bt.scale.collect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.LogUtils;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.servies.BtPrintfUtils;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.adapter.PrintListAdapter;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintActivity extends BaseActivity implements View.OnClickListener {

    private static final String       TAG              = "PrintActivity";
    /**
     * Delay in milliseconds for bindTimeoutTask, posted when a row is tapped; if no success or
     * fail message removes the task within 15 seconds, toBindTimeout runs.
     */
    private static final int          BIND_TIME        = 15000;                     // 绑定超时时间
    /**
     * These codes share the handler's what values with BtPrintfUtils.MSG_PRINT_CONNECT_SUCCEED and
     * MSG_PRINT_CONNECT_FAIL, so they must stay distinct from them.
     */
    private static final int          MSG_BIND_END     = 1501;                      // 绑定结束
    private static final int          MSG_FINISH       = 1502;                      // 结束
    private static final int          MSG_SHOW_LIST    = 1503;                      // 显示列表
    private static final int          REQUEST_OPEN_BLUETOOTH = 101;                 // 请求打开蓝牙
    private              PrintfHandler mHandler;
    private              BluetoothAdapter mBluetoothAdapter;
    private              ImageView    img_waiting;
    private              Button       btn_angin;
    private              Animation    circle_anim;                                 // 旋转动画
    private              PrintListAdapter mAdapter;
    /**
     * Addresses of the listed devices, used only for the duplicate check; it runs parallel to
     * printlist, and both are cleared together.
     */
    private              List<String> list = new ArrayList<>();
    private              List<BluetoothDevice> printlist = new ArrayList<>();     // 打印机列表
    /**
     * True between startDiscoveryPrint and stopDiscoveryPrint (or a row tap); btn_angin uses it to
     * choose between stopping and restarting the scan.
     */
    private              boolean      scanFlag;
    private              View         mView;                                      // 列表区域
    private              AlertDialog  bindSucceedDialog;                          // 绑定成功弹框
    private              AlertDialog  bindErrorDialog;

    /**
     * Removed on connect success, connect failure, the back key and btn_back, so it cannot show
     * the error dialog after any of those.
     */
    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            toBindTimeout();
        }
    };

    // 显示列表
    private void toShowList() {
        // Reveals the list area hidden by toShowNoScale and redraws rows that updateListView
        // appended to printlist.
        mView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }



    // 结束
    private void toFinish() {
        // Reached through MSG_FINISH once the user confirms the success dialog.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 绑定结束
    private void toBindEnd() {
        showBindSucceedDialog();
    }

    // 连接失败
    private void toConnectFail() {
        hideLoading();
        // Cancelling the timeout here stops the error dialog from being shown a second time by
        // toBindTimeout.
        mHandler.removeCallbacks(bindTimeoutTask);     // 移除绑定超时任务
        if (DevicesConnectUtls.getInstance() != null) {
            // Disconnecting and clearing the handler keeps later printer events from reaching this
            // activity after the failure.
            DevicesConnectUtls.getInstance().disConnectPrint();
            DevicesConnectUtls.getInstance().clearHandler();
        }
        showBindErrorDialog();
    }

    // 连接成功
    private void toBindSucceed(Message msg) {
        hideLoading();
        mHandler.removeCallbacks(bindTimeoutTask);     // 移除绑定超时任务
        // Only the handler is cleared; the connection stays open, since this printer is the one
        // being bound.
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().clearHandler();   // 清除蓝牙事件监听
        }
        // Name and address come from the bundle keys "name" and "address"; with a null bundle
        // nothing is saved, and no success dialog appears although loading is already hidden.
        Bundle b = msg.getData();
        if (b != null) {
            saveData(b.getString("address"), b.getString("name"));
        }
    }

    // 保存数据
    private void saveData(final String address, final String name) {
        // Preferences are written on a worker thread; MSG_BIND_END is sent only after both writes,
        // so the success dialog appears on the main thread once name and address are stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SPHelper.put(PrintActivity.this, "bt_printf_name", name);
                SPHelper.put(PrintActivity.this, "bt_printf_address", address);
                PrintActivity.this.mHandler.sendEmptyMessage(MSG_BIND_END);   // 保存成功, 绑定成功
            }
        }).start();
    }

    // 绑定超时
    private void toBindTimeout() {
        // Runs on the main thread from mHandler; like toConnectFail it drops the connection and
        // shows the same error dialog, but clears the handler before disconnecting.
        hideLoading();
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().clearHandler();
            DevicesConnectUtls.getInstance().disConnectPrint();
        }
        showBindErrorDialog();
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, PrintActivity.class);
    }

    @Override
    protected void init() {
        // Created first because the row listener, the timeout task and connectPrint all use it.
        mHandler = new PrintfHandler(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Drops any printer already connected so binding starts from no connection.
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().disConnectPrint();
        }
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        img_waiting = (ImageView) findViewById(R.id.img_waiting);
        btn_angin = (Button) findViewById(R.id.btn_angin);
        mView = findViewById(R.id.view1);
        btn_back.setOnClickListener(this);
        btn_angin.setOnClickListener(this);
        // Spinner animation that runs on img_waiting while discovery is active.
        circle_anim = AnimationUtils.loadAnimation(getContext(), R.anim.xuanzhuan);
        LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
        circle_anim.setInterpolator(interpolator);
        ListView lv_prints = (ListView) findViewById(R.id.lv_prints);
        // The adapter reads printlist directly, so every append must be followed by
        // notifyDataSetChanged, done in toShowList.
        mAdapter = new PrintListAdapter(printlist, getContext());
        lv_prints.setAdapter(mAdapter);
        lv_prints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBluetoothAdapter != null) {
                    // Cancelling discovery ends the scan; the system's discovery-finished
                    // broadcast then runs stopDiscoveryPrint to reset the button and spinner.
                    mBluetoothAdapter.cancelDiscovery();
                    scanFlag = false;
                }
                showLoading();
                BluetoothDevice device = printlist.get(position);
                if (device != null) {
                    LogUtils.d(TAG, "connect bt print  address = " + device.getAddress() + " name = " + device.getName());
                    // Posted before connectPrint so the task is already queued when a success or
                    // fail message tries to remove it.
                    mHandler.postDelayed(bindTimeoutTask, BIND_TIME);  // 连接超时
                    if (DevicesConnectUtls.getInstance() != null) {
                        // The address is upper-cased before use; the result comes back as
                        // MSG_PRINT_CONNECT_* on mHandler. With no DevicesConnectUtls instance
                        // only the timeout ends the loading.
                        DevicesConnectUtls.getInstance().connectPrint(device.getAddress().toUpperCase(), device.getName(), mHandler);
                    }
                }
            }
        });
        openBluetooth();
    }

    // 打开蓝牙  发现蓝牙
    private void openBluetooth() {
        // Three cases: no adapter shows a toast, a disabled adapter asks the system to enable it
        // with the result handled in onActivityResult, and an enabled one goes straight to
        // permissions.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_OPEN_BLUETOOTH);
            } else {
                requestPermission();
            }
        } else {
            ToastUtils.showTextToast(getString(R.string.no_spourt_bt));
        }
    }

    private void requestPermission() {
        // Discovery starts only from onGranted; onDenied does nothing, so the screen then stays
        // without a scan until btn_angin is pressed.
        XXPermissions.with(this)
                .permission(Permission.Group.BLUETOOTH)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        startDiscoveryPrint();    // 发现蓝牙设备
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_OPEN_BLUETOOTH:
                // Only RESULT_OK continues to enable() and the permission request; a refusal or
                // any other request code leaves the screen idle.
                if (resultCode == RESULT_OK) {
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.enable();
                        requestPermission();
                    }
                }
                break;
            default:
                break;
        }
    }

    // 开始发现蓝牙
    @SuppressLint("MissingPermission")
    private void startDiscoveryPrint(){
        // Every scan starts by switching the button to its stop label and starting the spinner,
        // and toShowNoScale clears and hides the results of any previous scan.
        scanFlag = true;
        btn_angin.setText(getString(R.string.text_bt_print_stop_scan));
        img_waiting.startAnimation(circle_anim);
        if (mBluetoothAdapter != null){
            mBluetoothAdapter.startDiscovery();// 搜索蓝牙设备
        }
        toShowNoScale();
    }

    // 结束发现蓝牙
    @SuppressLint("MissingPermission")
    private void stopDiscoveryPrint(){
        scanFlag = false;
        btn_angin.setText(getString(R.string.text_re_scaning));
        img_waiting.clearAnimation();
        // When called from the discovery-finished broadcast the adapter is no longer discovering,
        // so only the flag, label and animation are reset.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();// 搜索结束
        }
    }

    // 显示没有蓝牙可选
    private void toShowNoScale() {
        // Both lists are cleared together so a row position in printlist stays matched with the
        // addresses in list.
        printlist.clear();
        list.clear();
        mView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 动态注册广播接收者
        registerReceiver(mReceiver, makeBroadcastFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    // 注册广播
    private IntentFilter makeBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);// 用于接收扫描到的设备
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 用于接收扫描结束的事件
        return intentFilter;
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 发现设备
                // The extra may be null; updateListView skips a null device.
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                updateListView(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 结束扫描
                LogUtils.d(TAG, "发现设备结束...");
                stopDiscoveryPrint();
            }
        }
    };

    private void updateListView(final BluetoothDevice device) {
        // The check and add run on the main thread, where the list view reads the same lists. The
        // adapter is then refreshed by MSG_SHOW_LIST.
        mHandler.post(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // Example: two ACTION_FOUND broadcasts for the same address add the device once,
                // since the second fails the contains check; devices with an empty name are never
                // listed.
                if (device != null && !ScaleUtil.isStringEmpty(device.getName()) && !list.contains(device.getAddress())){
                    list.add(device.getAddress());
                    printlist.add(device);
                    // One MSG_SHOW_LIST is sent per added device, each making the list visible and
                    // refreshing it.
                    mHandler.sendEmptyMessage(MSG_SHOW_LIST);
                }
            }
        });
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves without binding: clear the handler and disconnect, cancel discovery and the
        // timeout, call doCheckPrintsConnect, then close with a fade, returning true so the
        // default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DevicesConnectUtls.getInstance() != null) {
                DevicesConnectUtls.getInstance().clearHandler();
                DevicesConnectUtls.getInstance().disConnectPrint();
            }
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mHandler.removeCallbacks(bindTimeoutTask);
            if (DevicesConnectUtls.getInstance() != null) {
                DevicesConnectUtls.getInstance().doCheckPrintsConnect();
            }
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_printf_connect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Same exit steps as the back key, except that the timeout is removed after
            // doCheckPrintsConnect rather than before.
            case R.id.btn_back:
                if (DevicesConnectUtls.getInstance() != null) {
                    DevicesConnectUtls.getInstance().clearHandler();
                    DevicesConnectUtls.getInstance().disConnectPrint();
                }
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                if (DevicesConnectUtls.getInstance() != null) {
                    DevicesConnectUtls.getInstance().doCheckPrintsConnect();
                }
                mHandler.removeCallbacks(bindTimeoutTask);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_angin:
                // The same button stops a running scan or starts a new one, which also clears the
                // current list.
                if (scanFlag){
                    stopDiscoveryPrint();
                }else {
                    startDiscoveryPrint();
                }
                break;
        }
    }

    /**
     * Turns handler messages into calls on the activity returned by getSolid; when getSolid gives
     * null, the message is dropped.
     */
    static class PrintfHandler extends BaseHandler<PrintActivity> {

        private PrintfHandler(PrintActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            PrintActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            // Any other what value is ignored.
            switch (msg.what) {
                case MSG_SHOW_LIST:
                    solid.toShowList();
                    break;
                case BtPrintfUtils.MSG_PRINT_CONNECT_SUCCEED:    // 打印机连接成功
                    solid.toBindSucceed(msg);
                    break;
                case BtPrintfUtils.MSG_PRINT_CONNECT_FAIL:    // 打印机连接失败
                    solid.toConnectFail();
                    break;
                case MSG_BIND_END:
                    solid.toBindEnd();
                    break;
                case MSG_FINISH:
                    solid.toFinish();
                    break;
            }
        }
    }

    // 显示绑定成功对话框
    private void showBindSucceedDialog() {
        // The dialog is built once and then reused; its content view is set after show(), since
        // the first show builds the dialog's default layout.
        if (bindSucceedDialog == null){
            bindSucceedDialog = new AlertDialog.Builder(getContext()).create();
            bindSucceedDialog.setCanceledOnTouchOutside(false);
            // Neither outside touch nor back closes it, so btn_sure is the only way out, and that
            // path always ends the activity via MSG_FINISH.
            bindSucceedDialog.setCancelable(false);
            bindSucceedDialog.show();
            Window window = bindSucceedDialog.getWindow();
            window.setContentView(R.layout.dialog_bindedsuccess);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindSucceedDialog.dismiss();
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }
            });
        }else {
            // A reused dialog keeps its earlier layout and button listener.
            bindSucceedDialog.show();
        }
    }

    // 显示绑定失败
    private void showBindErrorDialog() {
        if (bindErrorDialog == null){
            bindErrorDialog = new AlertDialog.Builder(getContext()).create();
            bindErrorDialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so the user must press btn_sure to dismiss it.
            bindErrorDialog.setCancelable(false);
            bindErrorDialog.show();

            Window window = bindErrorDialog.getWindow();
            window.setContentView(R.layout.dialog_bind_fail);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the activity stays open so the user can tap another printer
                    // or scan again.
                    bindErrorDialog.dismiss();
                }
            });
        }else {
            bindErrorDialog.show();
        }
    }
}
