/*
 * Lets the user tick stored devices and delete them. Each resume reloads the list on an io thread
 * from the device table. It adds an entry typed btprintf, built from the saved printer
 * preferences, and delivers the result on the main thread into datalist. The adapter shares
 * datalist and dellist, and its click callback keeps dellist equal to the ticked rows. Confirming
 * the dialog deletes a copy of dellist on a worker thread: printer entries by clearing
 * preferences, others through OrmliteDevDao. DeviceEditHandler then brings control back to remove
 * those rows from the screen, closing it when none remain.
 */
package com.zh.bt.scale.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.adapter.DevicelistAdapter;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除设备
 */
public class DeviceEditActivity extends BaseActivity implements View.OnClickListener {
    private ListView listview;
    private DevicelistAdapter mDragAdapter;
    /**
     * Rows shown on screen; the adapter holds this same list, so each change here is followed by
     * notifyDataSetChanged.
     */
    private List<OrmliteDev> datalist = new ArrayList<>();
    /**
     * Ticked rows, the same objects as in datalist, which lets removeAll in toDeleteAllData find
     * them.
     */
    private List<OrmliteDev> dellist = new ArrayList<>();
    private AlertDialog deleteDialog;
    /**
     * Sent by the delete worker when it ends, whether or not the DAO threw.
     */
    private static final int MSG_DELETE_ALL_DATA = 2101;
    private DeviceEditHandler mHandler;

    static class DeviceEditHandler extends BaseHandler<DeviceEditActivity> {
        private DeviceEditHandler(DeviceEditActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing is done when getSolid gives null.
            DeviceEditActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_DELETE_ALL_DATA) {
                activity.toDeleteAllData();
            }
        }
    }

    private void toDeleteAllData() {
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.text_delete_succeed));
        // Drops the ticked rows from the screen and empties the tick list, so the next delete
        // starts from nothing.
        datalist.removeAll(dellist);
        dellist.clear();
        mDragAdapter.notifyDataSetChanged();
        // With every row gone there is nothing left to edit, so the screen closes; e.g. deleting
        // the only row leaves size 0 and finishes.
        if (datalist.size() == 0) {
            finish();
        }
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, DeviceEditActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_device;
    }

    @Override
    protected void init() {
        mHandler = new DeviceEditHandler(this);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel1);

        btn_back.setOnClickListener(this);
        rel1.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        mDragAdapter = new DevicelistAdapter(datalist, dellist, this);
        listview.setAdapter(mDragAdapter);
        mDragAdapter.setListener(new DevicelistAdapter.IonItemOnClickListener() {
            @Override
            public void onItemClick(int position, boolean isCheck) {
                // position indexes datalist directly, so the adapter's rows must stay in datalist
                // order; unticking removes the first equal entry.
                OrmliteDev dev = datalist.get(position);
                if (isCheck) {
                    dellist.add(dev);
                } else {
                    dellist.remove(dev);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        doGetData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.rel1:
                // With no ticked rows only a hint is shown, never the dialog.
                if (dellist.size() == 0) {
                    ToastUtils.showTextToast(getString(R.string.text_del_no_device));
                    return;
                }
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void doCleanAllWeightData() {
        // The worker deletes a copy, since a resume clears dellist on the main thread meanwhile.
        final List<OrmliteDev> checked = new ArrayList<>(dellist);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteDevDao oDao = new OrmliteDevDao();
                    for (OrmliteDev device : checked) {
                        // A btprintf entry has no table row of its own and exists only through the
                        // saved printer preferences. It is removed by unregistering the printer
                        // and clearing those four keys, which keeps doGetData from building it
                        // again.
                        if (device.getDevType().equals("btprintf")) {
                            if (DevicesConnectUtls.getInstance() != null) {
                                DevicesConnectUtls.getInstance().unRegisterPrint();
                            }
                            SPHelper.remove(DeviceEditActivity.this, "bt_printf_name");
                            SPHelper.remove(DeviceEditActivity.this, "bt_printf_address");
                            SPHelper.remove(DeviceEditActivity.this, "is_stop_bt_print");
                            SPHelper.remove(DeviceEditActivity.this, "is_label_printer");
                        } else {
                            oDao.deleteDevice(device);
                        }
                    }
                    oDao.deleteDeviceList(checked);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_DELETE_ALL_DATA);
            }
        }).start();
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused; later calls only show it again, with its listeners
        // already set.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(getContext()).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            // show() comes before setContentView so the dialog has set up its own window content
            // first; the custom layout then replaces it, and its buttons can be looked up on the
            // window.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_dev_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button buttonCanca = (Button) window.findViewById(R.id.btn_cancal);
            Button buttonOk = (Button) window.findViewById(R.id.btn_enter);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Loading stays visible until DeviceEditHandler calls toDeleteAllData.
                    showLoading();
                    doCleanAllWeightData();
                }
            });
            buttonCanca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            deleteDialog.show();
        }
    }

    private void doGetData() {
        datalist.clear();
        // The list view is told at once, or a layout before the reload finds fewer rows than it
        // knows of.
        mDragAdapter.notifyDataSetChanged();
        // Ticks are reset as well, so none survive leaving the screen and coming back.
        dellist.clear();
        Observable.create(new ObservableOnSubscribe<List<OrmliteDev>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OrmliteDev>> emitter)
                    throws Exception {
                List<OrmliteDev> devices = new ArrayList<OrmliteDev>();
                // Table rows come first; a null or empty result adds nothing.
                List<OrmliteDev> tmpDevices = new OrmliteDevDao().queryAllDevices();
                if (tmpDevices != null && tmpDevices.size() > 0) {
                    devices.addAll(tmpDevices);
                }
                // A non-empty saved printer name adds one more row typed btprintf, with the
                // address read using a null default.
                String btprintfname = (String) SPHelper.get(DeviceEditActivity.this, "bt_printf_name", null);
                if (!ScaleUtil.isStringEmpty(btprintfname)) {
                    OrmliteDev device = new OrmliteDev();
                    device.setMacAddr((String) SPHelper.get(DeviceEditActivity.this, "bt_printf_address", null));
                    device.setDevName(btprintfname);
                    device.setDevType("btprintf");
                    devices.add(device);
                }
                // Emits the list once; subscribeOn and observeOn run this query on an io thread
                // and the consumer below on the main thread.
                emitter.onNext(devices);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrmliteDev>>() {
                    @Override
                    public void accept(List<OrmliteDev> devices) throws Exception {
                        // datalist is filled only here, on the main thread; the adapter is
                        // refreshed even for an empty result so the list shows no rows.
                        if (devices != null && devices.size() > 0) {
                            datalist.addAll(devices);
                        }
                        mDragAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void doDestroy() {

    }
}
