/*
 * Edits or creates one print-layout item, a TextViewBean, and hands it back to the calling screen
 * as an activity result. The caller builds the launch intent with getLaunchIntent, and onCreate
 * reads the optional bean. onResume then calls show(), which either fills the views from that bean
 * (edit mode) or falls through to add(), which makes a default bean (add mode). From then on,
 * every click handler, both text watchers and the picker callbacks write straight into oldbean, so
 * the bean tracks what the screen shows. Save validates and queues MSG_GO_NEXT, and the handler
 * calls goback with result code 1 for add or 2 for edit; confirming the delete dialog returns code
 * 3.
 */
package com.zh.bt.scale.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.bean.TextViewBean;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.widget.LoadingDialog;
import com.zh.bt.scale.widget.popwindow.PrintNumberWindow;
import com.zh.bt.scale.widget.uitls.IMEUtil;
import com.zh.bt.scale.widget.uitls.ToastUtils;

/**
 * Implements the click listener for its own controls and the drop-down window's callback
 * interface, so both kinds of event come back into this instance.
 */
public class BtPrintInfoActivity extends Activity implements View.OnClickListener, PrintNumberWindow.IWindowOnClickListener {
    private LinearLayout lay_name_edit, lay_delete;

    private TextView text_title, text_detail;

    private EditText tv_name;
    private ImageView img_left, img_center, img_right, img_1x, img_2x, img_3x;
    private ImageView ckbox_1, ckbox_2;

    private RelativeLayout rel_size, rel_title, rel_value, rel_duiqi;
    private PrintNumberWindow printNumberWindow;
    private AlertDialog deleteDialog;
    /**
     * True only after add() has run, and false after show() has loaded an existing bean. It
     * chooses result code 1 or 2 in toGoNext and keeps onResume from reloading a new item.
     */
    private boolean isAdd;
    private EditText edit_value;
    private CheckBox checkbox_printf;

    /**
     * The item under edit: either the bean read from the launch extras or the new one made by
     * add(). The views keep no separate copy; each control change is written here at once, and
     * goback sends this same object back.
     */
    private TextViewBean oldbean;

    private LoadingDialog loadingDialog;

    private BtPrintInfoHandler mHandler;

    /**
     * Runs from the handler once save has passed validation. Result code 1 marks a new item and 2
     * an edited one; for example, an item opened from the caller's bean leaves isAdd false and
     * returns 2.
     */
    private void toGoNext() {
        if (isAdd) {
            goback(1);
        } else {
            goback(2);
        }
    }

    /**
     * Defers the save step through the message queue. When getSolid() gives null the message is
     * dropped. Otherwise MSG_GO_NEXT is the only what code acted on, and any other value falls
     * through the switch doing nothing.
     */
    static class BtPrintInfoHandler extends BaseHandler<BtPrintInfoActivity> {

        private BtPrintInfoHandler(BtPrintInfoActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            BtPrintInfoActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GO_NEXT:
                    solid.toGoNext();
                    break;
            }
        }
    }

    /**
     * Both sides use the extra key "info". Passing null adds no extras, so onCreate finds no
     * bundle, oldbean stays null and the screen opens in add mode.
     */
    public static Intent getLaunchIntent(Context context, TextViewBean rBean) {
        Intent intent = new Intent(context, BtPrintInfoActivity.class);
        if (rBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", rBean);
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_info);
        mHandler = new BtPrintInfoHandler(this);

        // The bean is only read here. The views are filled later by show() from onResume, which
        // runs after initView has bound every field that show() touches.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            oldbean = (TextViewBean) bundle.getSerializable("info");
        }

        initView();
    }

    /**
     * Both wrappers use the dialog built in initView, so they must not be called before onCreate
     * has run.
     */
    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Binds the views, makes this activity the click listener of each control and attaches the
     * watchers. It sets no values, so a fresh screen stays blank until show() runs.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(this);

        // The window gets this activity twice, as its context and as its IWindowOnClickListener,
        // so its choices land in onOther, onSpace or onDivie.
        printNumberWindow = new PrintNumberWindow(this, this);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);

        TextView tv_save = (TextView) findViewById(R.id.tv_save);

        Button btn_delete = (Button) findViewById(R.id.btn_delete);
        lay_name_edit = (LinearLayout) findViewById(R.id.lay_name_edit);
        lay_delete = (LinearLayout) findViewById(R.id.lay_delete);

        text_title = (TextView) findViewById(R.id.text_title);
        tv_name = (EditText) findViewById(R.id.tv_name);
        text_detail = (TextView) findViewById(R.id.text_detail);

        img_left = (ImageView) findViewById(R.id.img_left);
        img_center = (ImageView) findViewById(R.id.img_center);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_1x = (ImageView) findViewById(R.id.img_1x);
        img_2x = (ImageView) findViewById(R.id.img_2x);
        img_3x = (ImageView) findViewById(R.id.img_3x);

        edit_value = (EditText) findViewById(R.id.edit_value);

        rel_value = (RelativeLayout) findViewById(R.id.rel_value);
        rel_duiqi = (RelativeLayout) findViewById(R.id.rel_duiqi);
        rel_size = (RelativeLayout) findViewById(R.id.rel_size);
        rel_title = (RelativeLayout) findViewById(R.id.rel_title);

        LinearLayout lay_left = (LinearLayout) findViewById(R.id.lay_left);
        LinearLayout lay_center = (LinearLayout) findViewById(R.id.lay_center);
        LinearLayout lay_right = (LinearLayout) findViewById(R.id.lay_right);
        LinearLayout lay_1x = (LinearLayout) findViewById(R.id.lay_1x);
        LinearLayout lay_2x = (LinearLayout) findViewById(R.id.lay_2x);
        LinearLayout lay_3x = (LinearLayout) findViewById(R.id.lay_3x);
        checkbox_printf = (CheckBox) findViewById(R.id.checkbox_printf);

        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        lay_name_edit.setOnClickListener(this);
        lay_left.setOnClickListener(this);
        lay_center.setOnClickListener(this);
        lay_right.setOnClickListener(this);
        lay_1x.setOnClickListener(this);
        lay_2x.setOnClickListener(this);
        lay_3x.setOnClickListener(this);
        checkbox_printf.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        tv_name.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Copies every change of the name into the bean, including changes made by setText in
            // show(), add() and the picker callbacks, so those calls write into the bean too.
            public void afterTextChanged(Editable s) {

                if (oldbean != null) {
                    oldbean.setText(s.toString());
                }

            }
        });
        edit_value.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same pattern for the value field. add() and onOther clear it with setText(""), which
            // through this watcher also clears the bean's value.
            public void afterTextChanged(Editable s) {

                if (oldbean != null) {
                    oldbean.setValue(s.toString());
                }

            }
        });

    }

    // 重写的接口
    @Override
    protected void onResume() {
        super.onResume();
        // In edit mode this runs on every resume, so the views are rebuilt from the bean's current
        // state each time. A screen in add mode keeps its new bean, so saving still adds it.
        if (!isAdd) show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Edit mode is chosen only by oldbean being non-null. Each switch below sets only the views
     * its cases name, and an unmatched number, size or location leaves those views as they were;
     * for instance size 0 changes none of the three size images.
     */
    public void show() {
        if (oldbean != null) {
            // Reset here because show() runs again on each resume in edit mode. The kind picker
            // row is made invisible just below, so an existing item cannot change kind.
            isAdd = false;
            // 编辑
            lay_name_edit.setVisibility(View.INVISIBLE);
            text_title
                    .setText(getString(R.string.test_good_edit));
            tv_name.setText(oldbean.getText());
            if (oldbean.isDelete()) {
                lay_delete.setVisibility(View.VISIBLE);
            } else {
                lay_delete.setVisibility(View.GONE);
            }
            // Chooses which setting rows appear by item kind. Kind 100 shows all four rows plus
            // the value field. Kinds 2 and 7 hide all of them and show only a fixed explanatory
            // text. Kind 1 shows alignment and size only, and kinds 3 to 6 and 8 to 10 show
            // alignment, size and title but no value.
            switch (oldbean.getNumber()) {
                case 100:
                    // 文本
                    rel_value.setVisibility(View.VISIBLE);
                    edit_value.setHint(new SpannableString(getString(R.string.input_print_value_format_fail1)));
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.VISIBLE);

                    text_detail.setVisibility(View.GONE);

                    edit_value.setText(oldbean.getValue());
                    // The cursor index equals the value's length, so for a value "12.5" it lands
                    // at 4, after the last character.
                    edit_value.setSelection(oldbean.getValue().length());// 将光标移至文字末尾
                    break;
                case 1:
                    rel_value.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.GONE);

                    text_detail.setVisibility(View.GONE);
                    break;
                case 2:
                    // 空格
                    rel_value.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.GONE);
                    rel_size.setVisibility(View.GONE);
                    rel_title.setVisibility(View.GONE);

                    text_detail.setVisibility(View.VISIBLE);
                    text_detail.setText(getString(R.string.text_print_space));
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                    rel_value.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.VISIBLE);

                    text_detail.setVisibility(View.GONE);
                    break;
                case 7:
                    // 分割线
                    rel_value.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.GONE);
                    rel_size.setVisibility(View.GONE);
                    rel_title.setVisibility(View.GONE);

                    text_detail.setVisibility(View.VISIBLE);
                    text_detail.setText(getString(R.string.text_print_spilt));
                    break;
                default:
                    break;
            }
            // Exactly one size image gets its size_s_ drawable and the other two their plain one;
            // size 2, for example, marks img_2x and resets img_1x and img_3x.
            switch (oldbean.getSize()) {
                case 1:
                    img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_3x);
                    break;
                case 2:
                    img_1x.setBackgroundResource(R.mipmap.size_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_3x);
                    break;
                case 3:
                    img_1x.setBackgroundResource(R.mipmap.size_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                    break;
                default:
                    break;
            }
            // Same one-of-three pattern for alignment, using the values 1, 2 and 3 that onClick
            // stores for lay_left, lay_center and lay_right.
            switch (oldbean.getLocation()) {
                case 1:
                    img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_right);
                    break;
                case 2:
                    img_left.setBackgroundResource(R.mipmap.duiqi_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_right);
                    break;
                case 3:
                    img_left.setBackgroundResource(R.mipmap.duiqi_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                    break;
                default:
                    break;
            }
            // Setting the box in code does not invoke its click listener, so showtitle in the bean
            // is not rewritten here.
            if (oldbean.isShowtitle()) {
                checkbox_printf.setChecked(true);
            } else {
                checkbox_printf.setChecked(false);
            }
            // Items whose edit flag is false, such as those built by onSpace and onDivie, get a
            // name field that cannot take focus, so their fixed name cannot be typed over.
            if (!oldbean.isEdit()) {
                tv_name.setFocusableInTouchMode(false);
                tv_name.setFocusable(false);
                tv_name.setOnClickListener(null);
            } else {
                tv_name.setFocusableInTouchMode(true);// 设置可编辑
                tv_name.setFocusable(true);
                // tv_name was just set to the bean's text, so this length is a valid cursor index
                // at the end of the field.
                tv_name.setSelection(oldbean.getText().length());// 将光标移至文字末尾
            }
        } else {
            // 添加
            add();
        }
    }

    /**
     * Used when no bean arrived. It creates the bean before clearing the fields, so the watchers
     * fired by those setText calls already find it.
     */
    public void add() {
        isAdd = true;
        oldbean = new TextViewBean();
        text_title
                .setText(getString(R.string.button_add));
        lay_delete.setVisibility(View.GONE);
        lay_name_edit.setVisibility(View.VISIBLE);
        // 添加
        rel_value.setVisibility(View.VISIBLE);
        rel_duiqi.setVisibility(View.VISIBLE);
        rel_size.setVisibility(View.VISIBLE);
        rel_title.setVisibility(View.VISIBLE);

        text_detail.setVisibility(View.GONE);

        edit_value.setText("");
        tv_name.setText("");
        tv_name.setFocusableInTouchMode(true);// 设置可编辑
        tv_name.setFocusable(true);

        img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
        img_center.setBackgroundResource(R.mipmap.duiqi_center);
        img_right.setBackgroundResource(R.mipmap.duiqi_right);
        img_1x.setBackgroundResource(R.mipmap.size_s_1x);
        img_2x.setBackgroundResource(R.mipmap.size_2x);
        img_3x.setBackgroundResource(R.mipmap.size_3x);
        checkbox_printf.setChecked(false);

        // These defaults agree with the views set above: kind 100 (a text item with name and
        // value), size 1, alignment 1, title unticked, and deletable and editable.
        oldbean.setShowtitle(false);
        oldbean.setValue("");
        oldbean.setText("");
        oldbean.setSize(1);
        oldbean.setLocation(1);
        oldbean.setCheck(true);
        oldbean.setDelete(true);
        oldbean.setEdit(true);
        oldbean.setNumber(100);
    }

    /**
     * Alignment, size and title clicks update both the images and the bean at once, so nothing
     * needs collecting on save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                if (oldbean != null) {

                    // Only text items (kind 100) need a name and a value; the first empty field
                    // shows its toast and stops the save. Other kinds, and a null bean, go
                    // straight on. The save itself is queued as MSG_GO_NEXT, so goback runs after
                    // this click handler returns.
                    if (oldbean.getNumber() == 100) {
                        if (ScaleUtil.isStringEmpty(tv_name.getText()
                                .toString())) {
                            ToastUtils.showTextToast(
                                    getString(R.string.input_print_name_format_fail1));
                            return;
                        }
                        if (ScaleUtil.isStringEmpty(edit_value.getText()
                                .toString())) {
                            ToastUtils.showTextToast(
                                    getString(R.string.input_print_value_format_fail1));
                            return;
                        }
                    }
                }

                // 保存
                mHandler.sendEmptyMessage(MSG_GO_NEXT);
                break;
            // Leaves without calling setResult, so the caller gets the default cancelled result
            // and no bean.
            case R.id.btn_back:
                IMEUtil.closeIME(v, this);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.lay_left:
                img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(1);
                break;
            case R.id.lay_center:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(2);
                break;
            case R.id.lay_right:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                oldbean.setLocation(3);
                break;
            case R.id.lay_1x:
                img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(1);
                break;
            case R.id.lay_2x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(2);
                break;
            case R.id.lay_3x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                oldbean.setSize(3);
                break;
            // The click listener runs after the box has toggled, so isChecked() already gives the
            // new state to store.
            case R.id.checkbox_printf:
                if (checkbox_printf.isChecked()) {
                    oldbean.setShowtitle(true);
                } else {
                    oldbean.setShowtitle(false);
                }
                break;
            // This row is visible in add mode and after onOther; the drop-down opens directly
            // under it with no offset.
            case R.id.lay_name_edit:
                printNumberWindow.showAsDropDown(v, 0, 0);
                break;
            // Only asks for confirmation here; the delete result is sent from the dialog's enter
            // button.
            case R.id.btn_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Built once and reused: later calls only show it again, keeping the listeners set on first
     * use.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            // show() comes before window.setContentView so the custom layout replaces the content
            // the AlertDialog sets up when first shown; the buttons are then looked up in that
            // layout.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_print_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Result code 3 tells the caller this is a delete; goback attaches the bean
                    // just as it does for codes 1 and 2.
                    goback(3);
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            deleteDialog.show();
        }

    }

    /**
     * The target class in this intent launches nothing; the intent only carries the bean back with
     * setResult. The code is what tells the caller to add, update or delete.
     */
    private void goback(int code) {
        Intent intent = new Intent(BtPrintInfoActivity.this,
                BtPrintEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", oldbean);
        intent.putExtras(bundle);
        // setResult must come before finish() for the caller to receive the code and the bean.
        setResult(code, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 下拉框点击接口
    @Override
    public void onOther() {
        // Picker choice that turns the current item back into a blank text item with the same
        // defaults as add(). It keeps the same bean object, the current isAdd and the title text.
        if (oldbean != null) {
            lay_delete.setVisibility(View.GONE);
            lay_name_edit.setVisibility(View.VISIBLE);
            // 添加
            rel_value.setVisibility(View.VISIBLE);
            rel_duiqi.setVisibility(View.VISIBLE);
            rel_size.setVisibility(View.VISIBLE);
            rel_title.setVisibility(View.VISIBLE);

            text_detail.setVisibility(View.GONE);

            edit_value.setText("");
            tv_name.setText("");
            tv_name.setFocusableInTouchMode(true);// 设置可编辑
            tv_name.setFocusable(true);

            img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
            img_center.setBackgroundResource(R.mipmap.duiqi_center);
            img_right.setBackgroundResource(R.mipmap.duiqi_right);
            img_1x.setBackgroundResource(R.mipmap.size_s_1x);
            img_2x.setBackgroundResource(R.mipmap.size_2x);
            img_3x.setBackgroundResource(R.mipmap.size_3x);
            checkbox_printf.setChecked(false);

            oldbean.setShowtitle(false);
            oldbean.setValue("");
            oldbean.setText("");
            oldbean.setSize(1);
            oldbean.setLocation(1);
            oldbean.setCheck(true);
            oldbean.setDelete(true);
            oldbean.setEdit(true);
            oldbean.setNumber(100);
        }
    }

    /**
     * Picker choice for a space item: a fixed name, no settings rows, edit flag false and kind 2.
     * show() handles kind 2 with the same space text, so reopening the item later gives the same
     * layout. The tv_name setText also reaches the bean through the name watcher before the bean's
     * own setText call.
     */
    @Override
    public void onSpace() {
        if (oldbean != null) {
            tv_name.setText(getString(R.string.print_space));
            tv_name.setFocusableInTouchMode(false);
            tv_name.setFocusable(false);
            tv_name.setOnClickListener(null);

            rel_value.setVisibility(View.GONE);
            rel_duiqi.setVisibility(View.GONE);
            rel_size.setVisibility(View.GONE);
            rel_title.setVisibility(View.GONE);
            text_detail.setVisibility(View.VISIBLE);
            text_detail.setText(getString(R.string.text_print_space));

            img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
            img_center.setBackgroundResource(R.mipmap.duiqi_center);
            img_right.setBackgroundResource(R.mipmap.duiqi_right);
            img_1x.setBackgroundResource(R.mipmap.size_s_1x);
            img_2x.setBackgroundResource(R.mipmap.size_2x);
            img_3x.setBackgroundResource(R.mipmap.size_3x);
            checkbox_printf.setChecked(false);

            oldbean.setShowtitle(false);
            oldbean.setValue("");
            oldbean.setText(getString(R.string.print_space));
            oldbean.setSize(1);
            oldbean.setLocation(1);
            oldbean.setCheck(true);
            oldbean.setDelete(true);
            oldbean.setEdit(false);
            oldbean.setNumber(2);
        }
    }

    /**
     * Picker choice for a divider: the same steps as onSpace, with the divider strings and kind 7,
     * which show() maps to the divider layout.
     */
    @Override
    public void onDivie() {
        tv_name.setText(getString(R.string.print_split));
        tv_name.setFocusableInTouchMode(false);
        tv_name.setFocusable(false);
        tv_name.setOnClickListener(null);

        rel_value.setVisibility(View.GONE);
        rel_duiqi.setVisibility(View.GONE);
        rel_size.setVisibility(View.GONE);
        rel_title.setVisibility(View.GONE);
        text_detail.setVisibility(View.VISIBLE);
        text_detail.setText(getString(R.string.text_print_spilt));

        img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
        img_center.setBackgroundResource(R.mipmap.duiqi_center);
        img_right.setBackgroundResource(R.mipmap.duiqi_right);
        img_1x.setBackgroundResource(R.mipmap.size_s_1x);
        img_2x.setBackgroundResource(R.mipmap.size_2x);
        img_3x.setBackgroundResource(R.mipmap.size_3x);
        checkbox_printf.setChecked(false);

        oldbean.setShowtitle(false);
        oldbean.setValue("");
        oldbean.setText(getString(R.string.print_split));
        oldbean.setSize(1);
        oldbean.setLocation(1);
        oldbean.setCheck(true);
        oldbean.setDelete(true);
        oldbean.setEdit(false);
        oldbean.setNumber(7);
    }

    /**
     * The only message code BtPrintInfoHandler acts on; save sends it as an empty message.
     */
    private static final int MSG_GO_NEXT = 1102;
}
