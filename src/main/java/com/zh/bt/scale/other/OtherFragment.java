/*
 * Shows the app name, version and logo, and lets the user wipe all local data after confirming in
 * a dialog. A tap on the clean row opens the dialog; confirming shows a loading view and starts a
 * worker thread. The worker closes and unregisters the ORMLite database, deletes the database
 * path, registers it again, clears preferences and the cache directory, then posts
 * MSG_DELETE_ALL_DATA to mHandler. The handler ends the flow in toDeleteAllData, which hides the
 * loading view, shows a toast and asks the device service to recheck the printer connection.
 */
package com.zh.bt.scale.other;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.application.ScaleApplication;
import com.zh.bt.scale.common.base.BaseFragment;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.AppUtils;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.SdcardUtils;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.uitls.ToastUtils;

public class OtherFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent once by the cleanup worker after every delete step has run; it is the only code
     * handleMessage acts on.
     */
    private static final int MSG_DELETE_ALL_DATA = 2101;

    /**
     * Created in init, and doCleanAllData posts through it, so init must have run before a delete
     * can be confirmed.
     */
    private OtherHandler mHandler;
    /***
     *删除所有数据确认框
     */
    private AlertDialog deleteDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView(View view) {
        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
        ImageView imgLogo = (ImageView) view.findViewById(R.id.img_touxiang);
        //初始化删除所有数据
        RelativeLayout relClean = (RelativeLayout) view.findViewById(R.id.rel_clean);
        relClean.setOnClickListener(this);

        // For an app named "App" with version "1.0" this shows "App  V1.0", with two spaces before
        // the V.
        tvVersion.setText(AppUtils.getAppName(getActivity()) + "  V" + AppUtils.getVersionName(getActivity()));
        imgLogo.setImageBitmap(AppUtils.getBitmap(getActivity()));

    }

    static class OtherHandler extends BaseHandler<OtherFragment> {

        private OtherHandler(OtherFragment solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            OtherFragment mSolid = getSolid();
            // The message is dropped when getSolid returns null, so no toast appears and the
            // loading view is not hidden.
            if (mSolid == null) return;
            if (msg.what == MSG_DELETE_ALL_DATA) {
                mSolid.toDeleteAllData();
            }
        }
    }

    private void toDeleteAllData() {
        hideLoading();
        // The application's string, since the page may have been left while the delete ran.
        ToastUtils.showTextToast(ScaleApplication.getInstance().getString(R.string.text_delete_succeed));
        // The printer recheck is skipped when the connection singleton has not been created.
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().doCheckPrintsConnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void init() {
        mHandler = new OtherHandler(this);
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Only the clean row registers this fragment as its listener.
        if (v.getId() == R.id.rel_clean) {
            showDeleteDialog();
            return;
        }

    }

    private void doCleanAllData() {
        // getActivity() must be non-null here, which holds because this runs from a dialog button
        // while the fragment is shown.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //删除数据库
                if (OrmliteDatabaseHandler.getInstance() != null) {
                    // The database is closed and unregistered before its files are deleted, and
                    // then registered again under the same name.
                    OrmliteDatabaseHandler.getInstance().close();
                    OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
                }
                try {
                    // The two one-second waits mean the whole cleanup takes at least two seconds
                    // before the finish message is sent.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The application context is taken before the thread starts, so leaving the page or
                // rotating while this runs does not stop the delete.
                SdcardUtils.deleteDirAllFile(context.getDatabasePath("com.zh.bt.scale.db").getAbsolutePath());

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                OrmliteDatabaseHandler.ormliteRegister(context, "com.zh.bt.scale.db");
                //删除配置信息
                SPHelper.clear(context);
                SdcardUtils.deleteDirAllFile(SdcardUtils.SOC_CACHE_DIR);
                // The finish is handed back through mHandler, so hiding the loading view and the
                // toast are not run on this worker thread.
                mHandler.sendEmptyMessage(MSG_DELETE_ALL_DATA);
            }
        }).start();
    }


    private void showDeleteDialog() {
        // The dialog is built once and reused, so later taps only show it again with the same
        // buttons.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(getActivity()).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            // show() comes before setContentView because the dialog's own content is installed
            // when it is first shown and would replace a layout set earlier.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_all_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancal);
            Button btnEnter = (Button) window.findViewById(R.id.btn_enter);
            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // The loading view shown here is hidden only by toDeleteAllData once the
                    // worker's message arrives.
                    showLoading();
                    doCleanAllData();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            deleteDialog.show();
        }
    }
}
