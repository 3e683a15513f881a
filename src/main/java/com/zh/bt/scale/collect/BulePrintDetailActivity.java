/*
 * Shows and edits the settings of the paired Bluetooth printer: its stored name, its online state,
 * and three check boxes that each write one flag to shared preferences. onResume fills the screen
 * from those preferences and from the static online flag in DevicesConnectUtls, then registers a
 * receiver so that later online-status broadcasts update the view until onPause unregisters it.
 * Renaming and unbinding do their preference work on a plain worker thread and then post a message
 * to PrintDetailHandler, whose handleMessage calls toChanageName or toUnbindEnd to drop the
 * loading state and close the dialog. Ticking the label box swaps which setting rows are visible
 * and opens or closes the label printer through PrintUtil.
 */
package com.zh.bt.scale.collect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.uitls.ToastUtils;

/**
 * Both dialogs are built on first use and kept in fields, so later taps only show the existing
 * dialog again.
 */
public class BulePrintDetailActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = BulePrintDetailActivity.class.getSimpleName();
    /**
     * rel_double and rel_set are visible only while label printing is off, and rel_label only
     * while it is on; onClick and showView both keep this split.
     */
    private RelativeLayout rel_double;
    private RelativeLayout rel_set;
    private RelativeLayout rel_label;

    /**
     * Created by the first showSetNameDialog call and reused after that; toChanageName dismisses
     * it, and only its confirm button starts a rename, so it exists by the time that message
     * arrives.
     */
    private AlertDialog setNameDialog;
    /**
     * These three widgets live inside the rename dialog's window and stay null until that dialog
     * is first shown.
     */
    private ImageButton ib_username_del;
    private Button btn_enter;
    private EditText text_edit;
    private CheckBox checkbox_printf;
    private CheckBox checkbox_double;
    private CheckBox checkbox_tickt;
    /**
     * Created by the first showUnRegisterDialog call; toUnbindEnd dismisses it before the activity
     * finishes.
     */
    private AlertDialog unRegisterDialog;
    private TextView tv_connect;
    private TextView tv_name;
    private ImageView img_scale;

    /**
     * The intent carries no extras, because every value the screen shows is read from preferences
     * and DevicesConnectUtls.
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BulePrintDetailActivity.class);
    }

    @Override
    protected void init() {
        // The handler is created before any click can start a worker thread, since both worker
        // threads post their result to mHandler.
        mHandler = new PrintDetailHandler(this);

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        TextView tv_unbind = (TextView) findViewById(R.id.tv_unbind);
        LinearLayout lay_name_edit = (LinearLayout) findViewById(R.id.lay_name_edit);
        rel_double = (RelativeLayout) findViewById(R.id.rel_double);
        rel_set = (RelativeLayout) findViewById(R.id.rel_set);
        rel_label = (RelativeLayout) findViewById(R.id.rel_label);
        img_scale = (ImageView) findViewById(R.id.img_scale);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        tv_name = (TextView) findViewById(R.id.tv_name);
        checkbox_printf = (CheckBox) findViewById(R.id.checkbox_printf);
        checkbox_double = (CheckBox) findViewById(R.id.checkbox_double);
        checkbox_tickt = (CheckBox) findViewById(R.id.checkbox_tickt);

        // The check boxes use a click listener rather than a checked-change listener, so the
        // setChecked calls in showView do not write the preferences back.
        rel_label.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        lay_name_edit.setOnClickListener(this);
        rel_set.setOnClickListener(this);
        checkbox_printf.setOnClickListener(this);
        checkbox_double.setOnClickListener(this);
        checkbox_tickt.setOnClickListener(this);
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buleprint_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.lay_name_edit:
                showSetNameDialog();
                break;
            case R.id.tv_unbind:
                showUnRegisterDialog();
                break;
            case R.id.rel_set:
                startActivity(BtPrintEditActivity.getLaunchIntent(getContext()));
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.rel_label:
                startActivity(TagFormatActivity.getLaunchIntent(getContext()));
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.checkbox_printf:
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // gives the new state here.
                boolean printf = checkbox_printf.isChecked();
                // A ticked box means Bluetooth printing is stopped, so the key is stored as true
                // when the box is ticked.
                SPHelper.put(BulePrintDetailActivity.this, "is_stop_bt_print", printf);
                break;
            case R.id.checkbox_double:
                boolean doubleprintf = checkbox_double.isChecked();
                SPHelper.put(BulePrintDetailActivity.this, "double_ticket", doubleprintf);
                break;
            case R.id.checkbox_tickt:
                boolean isboardprintf = checkbox_tickt.isChecked();
                SPHelper.put(BulePrintDetailActivity.this, "is_label_printer", isboardprintf);
                // This swaps the same rows as showView, and also switches the label printer driver
                // on or off to match the new flag.
                if (checkbox_tickt.isChecked()) {
                    openLabelPrinter();//开启标签机驱动
                    rel_double.setVisibility(View.GONE);
                    rel_set.setVisibility(View.GONE);
                    rel_label.setVisibility(View.VISIBLE);
                } else {
                    closeLabelPrinter();
                    rel_double.setVisibility(View.VISIBLE);
                    rel_set.setVisibility(View.VISIBLE);
                    rel_label.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered in onPause, so it only
        // updates the view while the screen is in the foreground.
        registerReceiver(mReceiver, makeBroadcastFilter());
        // The view is read again on each resume, so changes saved on the settings screens opened
        // from here appear on return.
        showView();
    }

    /**
     * Each check box takes its saved flag and defaults to unchecked when the key is absent; the
     * label flag then decides which rows are visible.
     */
    private void showView() {
        //双联单打印
        checkbox_double.setChecked((Boolean) SPHelper.get(BulePrintDetailActivity.this, "double_ticket", false));
        //关闭打印
        checkbox_printf.setChecked((Boolean) SPHelper.get(BulePrintDetailActivity.this, "is_stop_bt_print", false));
        //标签打印
        checkbox_tickt.setChecked((Boolean) SPHelper.get(BulePrintDetailActivity.this, "is_label_printer", false));
        if (checkbox_tickt.isChecked()) {
            rel_double.setVisibility(View.GONE);
            rel_set.setVisibility(View.GONE);
            rel_label.setVisibility(View.VISIBLE);
        } else {
            rel_double.setVisibility(View.VISIBLE);
            rel_set.setVisibility(View.VISIBLE);
            rel_label.setVisibility(View.GONE);

        }
        // When ScaleUtil.isStringEmpty reports the stored name as empty, which includes a missing
        // key (null), the placeholder text_device_unknow is shown.
        String name = (String) SPHelper.get(BulePrintDetailActivity.this, "bt_printf_name", null);
        if (!ScaleUtil.isStringEmpty(name)) {
            tv_name.setText(name);
        } else {
            tv_name.setText(getString(R.string.text_device_unknow));
        }
        // The static flag gives the state at resume time, and broadcasts received through
        // mReceiver keep it current after that.
        setOnlineState(DevicesConnectUtls.isPrintfOnline);

    }

    /**
     * Online shows the connected text, the icon_print image and the status colour; offline shows
     * the unconnected text, the offline icon and the titlenext colour.
     */
    private void setOnlineState(boolean isOnline) {
        Resources resource = getResources();
        ColorStateList orangecolor = resource.getColorStateList(R.color.titlenext);
        ColorStateList bluecolor = resource.getColorStateList(R.color.status);
        if (isOnline) {
            tv_connect.setText(getString(R.string.text_device_connect));
            img_scale.setBackgroundResource(R.mipmap.icon_print);
            tv_connect.setTextColor(bluecolor);
        } else {
            tv_connect.setText(getString(R.string.text_device_unconnect));
            img_scale.setBackgroundResource(R.mipmap.icon_print_offline);
            tv_connect.setTextColor(orangecolor);
        }
    }


    /**
     * Both codes are read only by PrintDetailHandler.handleMessage, and the rename code is always
     * posted with a 1000 ms delay.
     */
    private static final int MSG_PRINT_CHANGE_NAME = 1201;
    private static final int MSG_UNBIND_END = 1202;


    private PrintDetailHandler mHandler;

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Runs once the unbind thread has removed the printer keys, so the collect list that shows
     * next no longer has a printer entry.
     */
    private void toUnbindEnd() {
        hideLoading();
        unRegisterDialog.dismiss();
        finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The name is read back from preferences rather than taken from the text field, so the label
     * shows what was actually stored.
     */
    private void toChanageName() {
        hideLoading();
        String name = (String) SPHelper.get(BulePrintDetailActivity.this, "bt_printf_name", null);
        if (!ScaleUtil.isStringEmpty(name)) {
            tv_name.setText(name);
        } else {
            tv_name.setText(getString(R.string.text_device_unknow));
        }
        ToastUtils.showTextToast(getString(R.string.text_modify_good_name_succeed));
        setNameDialog.dismiss();
    }

    /**
     * Unbinding calls the device layer first and then removes the name, address, stop and label
     * keys; double_ticket is not removed.
     */
    private void doUnRegisterPrintf() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DevicesConnectUtls.getInstance() != null) {
                    DevicesConnectUtls.getInstance().unRegisterPrint();
                }
                SPHelper.remove(BulePrintDetailActivity.this, "bt_printf_name");
                SPHelper.remove(BulePrintDetailActivity.this, "bt_printf_address");
                SPHelper.remove(BulePrintDetailActivity.this, "is_stop_bt_print");
                SPHelper.remove(BulePrintDetailActivity.this, "is_label_printer");
                // The message is sent only after all removals, so toUnbindEnd never runs while the
                // keys are still present.
                mHandler.sendEmptyMessage(MSG_UNBIND_END);
            }
        }).start();
    }


    private void showUnRegisterDialog() {
        if (unRegisterDialog == null) {
            // show() is called before setContentView because AlertDialog installs its own layout
            // when it is first shown, and that layout would replace content set earlier.
            unRegisterDialog = new AlertDialog.Builder(this).create();
            unRegisterDialog.setCanceledOnTouchOutside(false);
            unRegisterDialog.show();
            Window window = unRegisterDialog.getWindow();
            window.setContentView(R.layout.dialog_deletebind);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); //设置窗口弹出动画
            Button cancel = (Button) window.findViewById(R.id.btn_cancal);
            TextView tv_enter = (Button) window.findViewById(R.id.btn_enter);
            tv_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog stays open behind the loading indicator until toUnbindEnd
                    // dismisses it.
                    showLoading();
                    doUnRegisterPrintf();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unRegisterDialog.dismiss();
                }
            });
        } else {
            unRegisterDialog.show();
        }
    }

    private void showSetNameDialog() {
        if (setNameDialog == null) {
            setNameDialog = new AlertDialog.Builder(getContext()).create();
            // The placeholder EditText lets the dialog window bring up the soft keyboard for the
            // text field in the custom layout set after show().
            setNameDialog.setView(new EditText(getContext()));
            setNameDialog.setCanceledOnTouchOutside(false);
            // Set before the first show(), which reads it, so the keyboard opens then too.
            setNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(
                                InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            setNameDialog.show();
            Window window = setNameDialog.getWindow();
            window.setContentView(R.layout.window_edit_device_name);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); //设置窗口弹出动画
            Button cancel = (Button) window.findViewById(R.id.btn_cancal);
            ib_username_del = (ImageButton) window.findViewById(R.id.ib_username_del);
            btn_enter = (Button) window.findViewById(R.id.btn_enter);
            text_edit = (EditText) window.findViewById(R.id.text_edit);
            // The watcher enables the confirm button and shows the clear icon only while the field
            // holds text.
            text_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // For example, typing "a" gives length 1, which enables confirm; deleting it
                    // gives 0, which disables confirm and hides the clear icon.
                    if (editable.length() > 0) {
                        btn_enter.setEnabled(true);
                        ib_username_del.setVisibility(View.VISIBLE);

                    } else {
                        //不可编辑
                        btn_enter.setEnabled(false);
                        ib_username_del.setVisibility(View.GONE);

                    }
                }
            });
            //删除
            ib_username_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clearing the field triggers afterTextChanged, which disables confirm and
                    // hides this icon.
                    text_edit.setText("");
                }
            });
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whitespace is trimmed before the check, so an entry of "  " becomes "" and
                    // only shows the format toast without saving anything.
                    String name = text_edit.getText().toString().trim();

                    if (ScaleUtil.isStringEmpty(name)) {
                        ToastUtils.showTextToast(getString(R.string.input_bt_print_name_foramt));
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Hides the keyboard before the loading indicator appears.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }

                    showLoading();
                    doChanageName(name);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setNameDialog.dismiss();
                }
            });
            // The keyboard is hidden on every dismissal, whether it comes from cancel or from
            // toChanageName after a save.
            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        } else {
            setNameDialog.show();
        }
        // The field is emptied on each open, and this runs the watcher, so confirm starts disabled
        // even when the dialog is reused.
        text_edit.setText("");

    }

    /**
     * The name is stored on a worker thread, and the result message waits 1000 ms, so the loading
     * indicator stays up for at least about a second.
     */
    private void doChanageName(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SPHelper.put(BulePrintDetailActivity.this, "bt_printf_name", name);
                mHandler.sendEmptyMessageDelayed(MSG_PRINT_CHANGE_NAME, 1000);
            }
        }).start();
    }

    /**
     * Only the online-status action is handled; an intent without the "online" extra counts as
     * offline.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DevicesService.ACTION_PRINTF_ONLINE_STATUS".equals(intent.getAction())) {
                boolean isonline = intent.getBooleanExtra("online", false);
                setOnlineState(isonline);
            }
        }
    };

    /**
     * 广播过滤
     */
    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS");
        return intentFilter;
    }

    /**
     * Both label printer helpers do nothing when PrintUtil has no instance.
     */
    private void openLabelPrinter() {
        if (PrintUtil.getInstance() != null) {
            PrintUtil.getInstance().openLabelPrinter();
        }
    }

    private void closeLabelPrinter() {
        if (PrintUtil.getInstance() != null) {
            PrintUtil.getInstance().closeLabelPrinter();
        }
    }

    /**
     * When getSolid returns null the message is dropped, and codes other than the two above are
     * ignored.
     */
    static class PrintDetailHandler extends BaseHandler<BulePrintDetailActivity> {
        private PrintDetailHandler(BulePrintDetailActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            {
                BulePrintDetailActivity solid = getSolid();
                if (solid == null) {
                    return;
                }
                switch (msg.what) {

                    case MSG_PRINT_CHANGE_NAME:
                        solid.toChanageName();
                        break;
                    case MSG_UNBIND_END:
                        solid.toUnbindEnd();
                        break;
                }
            }
        }


    }


}
