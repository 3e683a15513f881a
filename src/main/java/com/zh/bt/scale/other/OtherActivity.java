/*
 * Settings screen showing the app name and an image, with actions to clear recorded order data,
 * open the device editor and show an about dialog. Each resume rebuilds datalist on an io thread
 * from the device table plus the saved printer entry. The screen uses that list only to decide
 * whether the device editor has anything to open. Clearing confirms in a dialog, shows loading and
 * deletes on a worker thread, whose message to OtherHandler hides loading and shows a toast on the
 * main thread. Dialogs are created on first use and reused afterwards.
 */
package com.zh.bt.scale.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.bean.DevicesBean;
import com.zh.bt.scale.common.utils.AppUtils;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.SdcardUtils;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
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
 * 设置
 */
public class OtherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set when the about dialog is first built, and refilled on every showInfoDialog call.
     */
    private TextView text_name;
    private TextView text_version;
    private AlertDialog deleteDialog;
    private AlertDialog infoDialog;
    /**
     * Same value as in DeviceEditActivity, but each handler serves only its own activity, so the
     * two never meet.
     */
    private static final int MSG_DELETE_ALL_DATA = 2101;
    private OtherHandler mHandler;
    /**
     * Devices as of the last finished doGetData; only its size is read, in onClick.
     */
    private List<DevicesBean> datalist = new ArrayList<>();

    static class OtherHandler extends BaseHandler<OtherActivity> {
        private OtherHandler(OtherActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // With no activity held there is nothing to update, so the message is dropped.
            OtherActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_DELETE_ALL_DATA) {
                activity.toDeleteAllData();
            }
        }
    }

    private void toDeleteAllData() {
        // Hides the loading shown when clearing was confirmed; runs on the main thread by way of
        // OtherHandler.
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.text_delete_succeed));
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, OtherActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other;
    }

    @Override
    protected void init() {
        mHandler = new OtherHandler(this);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        ImageView img_touxiang = (ImageView) findViewById(R.id.img_touxiang);// 头像
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        RelativeLayout rel_clean = (RelativeLayout) findViewById(R.id.rel_clean);
        RelativeLayout rel_del_device = (RelativeLayout) findViewById(R.id.rel_del_device);
        RelativeLayout rel_about = (RelativeLayout) findViewById(R.id.rel_about);

        btn_back.setOnClickListener(this);
        rel_clean.setOnClickListener(this);
        rel_del_device.setOnClickListener(this);
        rel_about.setOnClickListener(this);

        // The header text is the app name from AppUtils, whatever the view's id suggests.
        tv_version.setText(AppUtils.getAppName(this));
        img_touxiang.setImageBitmap(AppUtils.getBitmap(this));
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
            case R.id.rel_clean:
                showDeleteDialog();
                break;
            case R.id.rel_del_device:
                // The check uses the last loaded list, which also counts a saved printer, so a
                // printer alone is enough to open the editor; until the first load returns the
                // list is empty and the hint appears.
                if (datalist.size() == 0) {
                    ToastUtils.showTextToast(getString(R.string.text_no_device));
                    return;
                }
                // Returning from the editor resumes this screen, which reloads datalist so
                // deletions made there are reflected.
                startActivity(DeviceEditActivity.getLaunchIntent(this));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.rel_about:
                showInfoDialog();
                break;
            default:
                break;
        }
    }

    private void doCleanAllData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (OrmliteDatabaseHandler.getInstance() != null) {
                    OrmliteDatabaseHandler.getInstance().close();
                    OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SdcardUtils.deleteDirAllFile(getDatabasePath("com.zh.bt.scale.db").getAbsolutePath());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                OrmliteDatabaseHandler.ormliteRegister(getContext(), "com.zh.bt.scale.db");
                SPHelper.clear(getContext());
                SdcardUtils.deleteDirAllFile(SdcardUtils.SOC_CACHE_DIR);
                mHandler.sendEmptyMessage(MSG_DELETE_ALL_DATA);
            }
        }).start();
    }

    private void doCleanAllWeightData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes every order row off the main thread; an SQLException is only logged
                    // and the finish message is still sent, so loading is always hidden.
                    OrmliteOrderDao oDao = new OrmliteOrderDao();
                    oDao.delAllData();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_DELETE_ALL_DATA);
            }
        }).start();
    }

    private void showDeleteDialog() {
        // Built once; after that it is only shown again, keeping its listeners.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(getContext()).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            // show() comes before setContentView so the dialog's own content is set up first and
            // the custom layout then replaces it.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_all_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button buttonCanca = (Button) window.findViewById(R.id.btn_cancal);
            Button buttonOk = (Button) window.findViewById(R.id.btn_enter);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Loading stays visible until OtherHandler calls toDeleteAllData.
                    showLoading();
                    // 删除所有数据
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

    private void showInfoDialog() {
        // Unlike the delete dialog, this one has its text fields filled after both branches, so
        // name and version are refreshed on every show.
        if (infoDialog == null) {
            infoDialog = new AlertDialog.Builder(getContext()).create();
            infoDialog.setCanceledOnTouchOutside(false);
            infoDialog.show();
            Window window = infoDialog.getWindow();
            window.setContentView(R.layout.dialog_info);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button buttonOk = (Button) window.findViewById(R.id.btn_enter);
            text_name = (TextView) window.findViewById(R.id.text_name);
            text_version = (TextView) window.findViewById(R.id.text_version);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog.dismiss();
                }
            });
        } else {
            infoDialog.show();
        }
        text_name.setText(AppUtils.getAppName(this));
        // The version name gets a v prefix, e.g. 1.2 becomes v1.2.
        String info = "v" + AppUtils.getVersionName(this);
        text_version.setText(info);
    }

    private void doGetData() {
        // Copies each OrmliteDev into a DevicesBean with address, name and type on an io thread,
        // and hands the list to the consumer on the main thread; a null query result still leaves
        // an empty list before the printer check.
        Observable.create(new ObservableOnSubscribe<List<DevicesBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DevicesBean>> emitter)
                    throws Exception {
                List<DevicesBean> devices = new ArrayList<DevicesBean>();
                List<OrmliteDev> tmpDevices = new OrmliteDevDao().queryAllDevices();
                if (tmpDevices != null) {
                    for (OrmliteDev device : tmpDevices) {
                        DevicesBean bean = new DevicesBean();
                        bean.setAddress(device.getMacAddr());
                        bean.setName(device.getDevName());
                        bean.setType(device.getDevType());
                        devices.add(bean);
                    }
                }
                // A non-empty saved printer name adds one entry typed btprintf, matching the entry
                // the device editor shows.
                String btprintfname = (String) SPHelper.get(OtherActivity.this, "bt_printf_name", null);
                if (!ScaleUtil.isStringEmpty(btprintfname)) {
                    DevicesBean bean = new DevicesBean();
                    bean.setAddress((String) SPHelper.get(OtherActivity.this, "bt_printf_address", null));
                    bean.setName(btprintfname);
                    bean.setType("btprintf");
                    devices.add(bean);
                }
                emitter.onNext(devices);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DevicesBean>>() {
                    @Override
                    public void accept(List<DevicesBean> list) throws Exception {
                        // datalist is cleared only when the new result arrives, so the previous
                        // contents keep answering onClick until then.
                        datalist.clear();
                        if (list != null && list.size() > 0) {
                            datalist.addAll(list);
                        }
                    }
                });
    }

    @Override
    protected void doDestroy() {

    }
}
