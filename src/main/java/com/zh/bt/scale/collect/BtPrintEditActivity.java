/*
 * Lets the user edit the list of ticket print lines and preview how they will print. A background
 * load reads the stored "ticket" print info row, or falls back to a default list, and posts it
 * through the handler to the UI thread. There it replaces mDataList, which is shared with the
 * RecyclerView adapter, and the preview is redrawn. Add and edit open BtPrintInfoActivity for a
 * result that appends to, updates or removes from the list; Save writes the serialized list to the
 * same row on a background thread, and Test also writes it, then prints a sample order. The
 * preview draws only checked lines, as one padded label-value line when ScaleUtil.isZh is true,
 * otherwise as separate lines.
 */
package com.zh.bt.scale.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.bean.TextViewBean;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.zh.bt.scale.widget.adapter.PrintRuleAdapter;
import com.zh.bt.scale.widget.recyevent.RecyItemTouchHelperCallback;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * des   蓝牙打印编辑
 */
public class BtPrintEditActivity extends BaseActivity implements View.OnClickListener, PrintRuleAdapter.IEditClickListener, RecyItemTouchHelperCallback.IRemoveListener {

    /**
     * Message codes for BtPrintEditHandler: MSG_GET_DATA carries a List<TextViewBean> in obj, and
     * MSG_SAVE_DATA carries nothing.
     */
    private static final int MSG_GET_DATA = 1001;
    private static final int MSG_SAVE_DATA = 1002;

    /**
     * The same list instance is handed to PrintRuleAdapter in initView, so it is only changed in
     * place (clear, addAll, add, remove) and never reassigned; each change needs
     * notifyDataSetChanged for the list and showView for the preview.
     */
    private List<TextViewBean> mDataList = new ArrayList<>();       //文本集合
    private PrintRuleAdapter mRecyAdapter;

    private LinearLayout container;
    /**
     * Set by onEdit and read in onActivityResult for request code 2, where the result is copied
     * into it or it is removed from mDataList.
     */
    private TextViewBean nowBean;      //当前点击的Bean

    private BtPrintEditHandler mHandler;

    static class BtPrintEditHandler extends BaseHandler<BtPrintEditActivity> {

        private BtPrintEditHandler(BtPrintEditActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // When getSolid returns null, the message is dropped and no view or list is touched.
            BtPrintEditActivity activity = getSolid();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_GET_DATA: {
                    activity.toGetData(msg);
                    break;
                }
                case MSG_SAVE_DATA:
                    activity.toSaveData();
                    break;
            }
        }
    }

    private void toSaveData() {
        // 提示保存成功
        ToastUtils.showTextToast(getString(R.string.label_succeed));
    }

    @SuppressWarnings("unchecked")
    private void toGetData(Message msg) {
        // Replaces rather than merges: a null or empty list in obj leaves mDataList empty, and the
        // preview is still rebuilt (to nothing).
        mDataList.clear();
        // Unchecked cast; both senders, getData and the reset button, put a List<TextViewBean> in
        // obj.
        List<TextViewBean> tempList = msg.obj != null ? (List<TextViewBean>) msg.obj : null;
        if (tempList != null && tempList.size() > 0) {
            mDataList.addAll(tempList);
        }
        mRecyAdapter.notifyDataSetChanged();
        showView();
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BtPrintEditActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bt_print_edit;
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    protected void init() {
        // Order matters: the handler must exist before getData starts its thread, and initView
        // must run before the first MSG_GET_DATA, which uses mRecyAdapter and container.
        mHandler = new BtPrintEditHandler(this);
        initView();
        getData();
    }

    private void initView() {
        RecyclerView mRecy = findViewById(R.id.recy);
        mRecyAdapter = new PrintRuleAdapter(this, mDataList);
        mRecyAdapter.setEditClickListener(this);
        mRecy.setLayoutManager(new LinearLayoutManager(this));
        mRecy.setHasFixedSize(true);
        // Drag and swipe go through RecyItemTouchHelperCallback on the adapter; its removal
        // callbacks come back to onRemove and onRemoved.
        RecyItemTouchHelperCallback itemTouchHelperCallback = new RecyItemTouchHelperCallback(mRecyAdapter);
        itemTouchHelperCallback.setRemoveListener(this);
        ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelperCallback);
        helper.attachToRecyclerView(mRecy);
        mRecy.setAdapter(mRecyAdapter);


        container = findViewById(R.id.container);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView mTextTest = findViewById(R.id.text_test);
        ImageView mImgAdd = findViewById(R.id.img_add);
        TextView mTextSave = findViewById(R.id.tv_save);
        TextView mTextReset = findViewById(R.id.text_reset);
        TextView mTextAdd = findViewById(R.id.text_add);

        btn_back.setOnClickListener(this);
        mTextSave.setOnClickListener(this);
        mImgAdd.setOnClickListener(this);
        mTextReset.setOnClickListener(this);
        mTextAdd.setOnClickListener(this);
        mTextTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.img_add:
            case R.id.text_add:
                // Request code 1 with a null bean means add; onActivityResult appends the returned
                // bean only when the result code is also 1.
                startActivityForResult(BtPrintInfoActivity.getLaunchIntent(this, null), 1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.text_reset:
                // Reset goes through the handler like a load; the default list replaces mDataList
                // but is not stored until Save or Test is pressed.
                Message reset = new Message();
                reset.what = MSG_GET_DATA;
                //设置 默认
                reset.obj = ScaleUtil.getDefBtPrintfList(this);
                mHandler.sendMessage(reset);
                break;
            case R.id.text_test:
                // Test first stores the current list in the "ticket" row synchronously on the UI
                // thread, with the same update-or-insert as saveData; an empty list skips the
                // write but the sample still prints, and an SQL error is only logged.
                if (mDataList != null && mDataList.size() > 0) {
                    OrmlitePrintInfoDao mDao = null;
                    try {
                        mDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo tPrintinfo = mDao.getTicketPrintInfo();
                        if (tPrintinfo != null) {
                            tPrintinfo.setInfo(ScaleUtil.objectToString(mDataList));
                            mDao.printInfoUpdate(tPrintinfo);
                        } else {
                            tPrintinfo = new OrmlitePrintInfo();
                            tPrintinfo.setInfo(ScaleUtil.objectToString(mDataList));
                            tPrintinfo.setType("ticket");
                            mDao.printInfoAdd(tPrintinfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Sample order: current time, the fixed weight "5.20", a fixed id string, and
                // names from preferences; each empty name falls back to a string resource or to a
                // fixed sample name picked by ScaleUtil.isZh.
                OrmliteOrder testOrder = new OrmliteOrder();
                testOrder.setTimestamp(System.currentTimeMillis());
                String name = (String) SPHelper.get(this, "popSetName", null);
                if (ScaleUtil.isStringEmpty(name)) {
                    name = getString(R.string.label_apple);
                }
                String weigher = (String) SPHelper.get(this, "popSetWeigher", null);
                if (ScaleUtil.isStringEmpty(weigher)) {
                    if (ScaleUtil.isZh(getContext()))
                        weigher = "张三";
                    else
                        weigher = "Tom";
                }
                String sender = (String) SPHelper.get(this, "popSetSender", null);
                if (ScaleUtil.isStringEmpty(sender)) {
                    if (ScaleUtil.isZh(getContext()))
                        sender = "李四";
                    else
                        sender = "John";
                }
                String recipient = (String) SPHelper.get(this, "popSetRecipient", null);
                if (ScaleUtil.isStringEmpty(recipient)) {
                    if (ScaleUtil.isZh(getContext()))
                        recipient = "王五";
                    else
                        recipient = "David";
                }
                testOrder.setWeight("5.20");
                testOrder.setWeigher(weigher);
                testOrder.setRecipient(recipient);
                testOrder.setSender(sender);
                testOrder.setId("ВСК-ВД-123");
                testOrder.setName(name);
                // Hands the sample order to the PrintUtil singleton; nothing here waits for or
                // checks the print result.
                PrintUtil.getInstance().newPrintOrderData(0, testOrder);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onEdit(int position) {
        // The position indexes mDataList directly, so adapter positions must follow the list
        // order.
        nowBean = mDataList.get(position);
        // Request code 2 passes the bean to edit; onActivityResult treats result code 2 as edited
        // and 3 as delete.
        startActivityForResult(BtPrintInfoActivity.getLaunchIntent(this, nowBean), 2);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 获取数据
     */
    private void getData() {
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                List<TextViewBean> tempList = null;
                OrmlitePrintInfoDao mDao = null;
                try {
                    mDao = new OrmlitePrintInfoDao();
                    OrmlitePrintInfo tPrintinfo = mDao.getTicketPrintInfo();
                    if (tPrintinfo != null) {
                        // Unchecked cast of the deserialized info string back into the bean list.
                        tempList = (List<TextViewBean>) ScaleUtil.stringToObject(tPrintinfo.getInfo());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Fallback when there is no row, the stored info deserializes to null, or the
                // query throws.
                if (tempList == null)
                    tempList = ScaleUtil.getDefBtPrintfList(BtPrintEditActivity.this);
                Message msg = new Message();
                msg.what = MSG_GET_DATA;
                msg.obj = tempList;
                // Posted with a 300 ms delay; toGetData then runs on the handler's thread rather
                // than this worker.
                mHandler.sendMessageDelayed(msg, 300);
            }
        }).start();
    }

    /**
     * 配置数据保存
     */
    private void saveData() {
        // Serialized here, on the UI thread that changes the list.
        final String info = ScaleUtil.objectToString(mDataList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one row of type "ticket" is used: it is updated if present, otherwise
                // inserted. An empty list writes nothing, yet MSG_SAVE_DATA is still sent
                // afterwards; a database error sends nothing.
                if (mDataList != null && mDataList.size() > 0) {
                    OrmlitePrintInfoDao mDao = null;
                    try {
                        mDao = new OrmlitePrintInfoDao();
                        //更新
                        OrmlitePrintInfo tPrintinfo = mDao.getTicketPrintInfo();
                        if (tPrintinfo != null) {
                            tPrintinfo.setInfo(info);
                            if (!mDao.printInfoUpdate(tPrintinfo)) return;
                        } else {
                            tPrintinfo = new OrmlitePrintInfo();
                            tPrintinfo.setInfo(info);
                            tPrintinfo.setType("ticket");
                            if (!mDao.printInfoAdd(tPrintinfo)) return;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }

                }
                mHandler.sendEmptyMessage(MSG_SAVE_DATA);
            }
        }).start();
    }

    @Override
    public void onCheck(int position, boolean isCheck) {
        // Changes the bean's flag in place; showView draws only checked beans, so this alone
        // changes the preview.
        TextViewBean bean = mDataList.get(position);
        bean.setCheck(isCheck);
        showView();
    }

    @Override
    public void onRemove() {
        // Only redraws the preview from mDataList; the list contents are not changed here.
        showView();
    }

    @Override
    public void onRemoved() {
        // Refreshes the whole list view after a removal reported by the touch callback.
        mRecyAdapter.notifyDataSetChanged();
    }

    /**
     * 按照条件显示绘制
     */
    private void showView() {
        //清除之前的
        container.removeAllViews();

        if (mDataList != null && mDataList.size() > 0) {
            for (TextViewBean bean : mDataList) {
                if (!bean.isCheck())
                    continue;
                // Layout is chosen per bean by locale: one padded line per bean for isZh,
                // otherwise label and value stacked on separate lines.
                if (ScaleUtil.isZh(getContext())) {
                    doDrawText(bean);
                } else {
                    doDrawTextOnSeparateLines(bean);
                }

            }
        }
    }

    private void doDrawTextOnSeparateLines(TextViewBean bean) {
        TextView mNameTv = new TextView(this);
        TextView mValueTv = new TextView(this);
        // One LayoutParams object is shared by the name and value views; its height of 100 is
        // overwritten below by the size code.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 100);

        int textSize = NORMAL_SIZE;
        int textHeight = NORMAL_TEXT_HEIGHT;
        // Size code 1, 2, 3 gives text size 13, 16, 20 sp and row height 100, 120, 160 px; any
        // other code keeps the normal pair.
        switch (bean.getSize()) {
            case 1:
                textSize = NORMAL_SIZE;
                textHeight = NORMAL_TEXT_HEIGHT;
                break;
            case 2:
                textSize = DOUBLE_SIZE;
                textHeight = DOUBLE_TEXT_HEIGHT;
                break;
            case 3:
                textSize = THREE_SIZE;
                textHeight = THREE_TEXT_HEIGHT;
                break;
        }

        // 1: 左, 2: 居中, 3: 右
        int textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Any other location code keeps left alignment.
        switch (bean.getLocation()) {
            case 1:
                textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                textGravity = Gravity.CENTER;
                break;
            case 3:
                textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }

        layoutparams.height = textHeight;
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        mValueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Centered rows get no side margins; left or right aligned rows get 10 px on each side.
        if (textGravity != Gravity.CENTER) {
            layoutparams.setMargins(10, 0, 10, 0);
        }
        mNameTv.setGravity(textGravity);
        mNameTv.setLayoutParams(layoutparams);

        mValueTv.setGravity(textGravity);
        mValueTv.setLayoutParams(layoutparams);

        // Number codes drawn here: 1 serial number, 3 cargo name, 4 weight, 5 weigher, 6 current
        // time, 7 separator, 8 fixed id, 9 sender, 10 recipient, 100 custom text; any other code
        // adds no view.
        int number = bean.getNumber();
        // 1: 流水号
        if (number != 1) {
            switch (number) {
                case 3:
                    String name = (String) SPHelper.get(this, "popSetName", null);
                    if (ScaleUtil.isStringEmpty(name)) {
                        name = getString(R.string.label_apple);
                    }
                    // With a title, label and value go to two stacked views; without one, only the
                    // value is shown, in mNameTv.
                    if (bean.isShowtitle()) {
                        mNameTv.setText(getString(R.string.excel_cargo_name) + "：");
                        container.addView(mNameTv);
                        mValueTv.setText(name);
                        container.addView(mValueTv);
                    } else {
                        mNameTv.setText(name);
                        container.addView(mNameTv);
                    }
                    break;
                case 4:
                    // The weight row ignores isShowtitle and always shows the label and the fixed
                    // sample weight.
                    mNameTv.setText(getString(R.string.excel_weight) + "：");
                    container.addView(mNameTv);

                    mValueTv.setText("5.20 " + getString(R.string.unit_kg));
                    container.addView(mValueTv);
                    break;
                case 5:
                    String weigher = (String) SPHelper.get(this, "popSetWeigher", null);
                    if (ScaleUtil.isStringEmpty(weigher)) {
                        // A fixed sample name is used when the preference is empty; this path runs
                        // only when isZh is false.
                        weigher = "Tom";
                    }
                    if (bean.isShowtitle()) {
                        mNameTv.setText(getString(R.string.excel_weigher) + "：");
                        container.addView(mNameTv);
                        mValueTv.setText(weigher);
                        container.addView(mValueTv);
                    } else {
                        mNameTv.setText(weigher);
                        container.addView(mNameTv);
                    }
                    break;
                case 6:
                    if (bean.isShowtitle()) {
                        mNameTv.setText(getString(R.string.excel_time) + "：");
                        container.addView(mNameTv);
                        mValueTv.setText(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.TIME_ALL_FORMAT));
                        container.addView(mValueTv);
                    } else {
                        mNameTv.setText(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.TIME_ALL_FORMAT));
                        container.addView(mNameTv);
                    }
                    break;
                case 7:
                    // 分隔线
                    StringBuilder baseStr = new StringBuilder();
                    float width = 0;
                    // Dashes are appended until their measured width reaches the container width
                    // minus 20, then the last is dropped so the line ends just under it. Example:
                    // container 500 px, dash 10 px gives 48 dashes at 480, so 47 are shown. With
                    // an unlaid-out container of width 0 the loop never runs, and Math.max keeps
                    // the substring at (0, 0), giving an empty line.
                    while (width < container.getWidth() - 20) {
                        baseStr.append("-");
                        width = mNameTv.getPaint().measureText(baseStr.toString());
                    }
                    mNameTv.setText(baseStr.toString().substring(0, Math.max(baseStr.length() - 1, 0)));
                    container.addView(mNameTv);
                    break;
                case 8:
                    if (bean.isShowtitle()) {
                        mNameTv.setText(getString(R.string.excel_dev_id) + "：");
                        container.addView(mNameTv);
                        mValueTv.setText("ВСК-ВД-123");
                        container.addView(mValueTv);
                    } else {
                        mNameTv.setText("ВСК-ВД-123");
                        container.addView(mNameTv);
                    }
                    break;
                case 9:
                    String sender = (String) SPHelper.get(this, "popSetSender", null);
                    if (ScaleUtil.isStringEmpty(sender)) {
                        sender = "John";
                    }
                    if (bean.isShowtitle()) {
                        mNameTv.setText(getString(R.string.excel_sender) + "：");
                        container.addView(mNameTv);
                        mValueTv.setText(sender);
                        container.addView(mValueTv);
                    } else {
                        mNameTv.setText(sender);
                        container.addView(mNameTv);
                    }

                    break;
                case 10:
                    String recipientS = (String) SPHelper.get(this, "popSetRecipient", null);
                    if (ScaleUtil.isStringEmpty(recipientS)) {
                        recipientS = "David";
                    }
                    if (bean.isShowtitle()) {
                        mNameTv.setText(getString(R.string.excel_recipient) + "：");
                        container.addView(mNameTv);
                        mValueTv.setText(recipientS);
                        container.addView(mValueTv);
                    } else {
                        mNameTv.setText(recipientS);
                        container.addView(mNameTv);
                    }
                    break;
                case 100:
                    // 自定义长文本, 按宽度拆成多行
                    List<String> textList = null;
                    if (bean.isShowtitle()) {
                        // The text is split by measured width; each line gets its own new TextView
                        // with the same size, height, gravity and margins, and mNameTv and
                        // mValueTv are not added.
                        textList = getLongPrintStr(mNameTv, bean.getText() + "：" + bean.getValue());
                    } else {
                        textList = getLongPrintStr(mNameTv, bean.getValue());
                    }
                    for (int i = 0; i < textList.size(); i++) {
                        TextView mTv = new TextView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, 100);

                        lp.height = textHeight;
                        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        if (textGravity != Gravity.CENTER) {
                            lp.setMargins(10, 0, 10, 0);
                        }
                        mTv.setGravity(textGravity);
                        mTv.setLayoutParams(lp);
                        mTv.setText(textList.get(i));
                        container.addView(mTv);
                    }
                    break;

            }
        } else {
            // The next serial number is the stored printNumberNow plus one, with 1 passed as the
            // default, so it reads "NO.2" when nothing is stored.
            mNameTv.setText("NO." + ((int) SPHelper.get(this, "printNumberNow", 1) + 1));
            container.addView(mNameTv);
        }


    }

    private void doDrawText(TextViewBean bean) {
        // One TextView per bean; label and value share a single line padded by getTwoTextLine.
        TextView mTv = new TextView(this);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 100);


        int textSize = NORMAL_SIZE;
        int textHeight = NORMAL_TEXT_HEIGHT;
        switch (bean.getSize()) {
            case 1:
                textSize = NORMAL_SIZE;
                textHeight = NORMAL_TEXT_HEIGHT;
                break;
            case 2:
                textSize = DOUBLE_SIZE;
                textHeight = DOUBLE_TEXT_HEIGHT;
                break;
            case 3:
                textSize = THREE_SIZE;
                textHeight = THREE_TEXT_HEIGHT;
                break;
        }

        // 1: 左, 2: 居中, 3: 右
        int textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        switch (bean.getLocation()) {
            case 1:
                textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                textGravity = Gravity.CENTER;
                break;
            case 3:
                textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }

        layoutparams.height = textHeight;
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (textGravity != Gravity.CENTER) {
            layoutparams.setMargins(10, 0, 10, 0);
        }
        mTv.setGravity(textGravity);
        mTv.setLayoutParams(layoutparams);

        // Codes not matched by the switch still reach addView below with an empty TextView; only
        // case 100 returns early and adds its own views.
        int number = bean.getNumber();
        // 1: 流水号
        if (number != 1) {
            switch (number) {
                case 3:
                    String name = (String) SPHelper.get(this, "popSetName", null);
                    if (ScaleUtil.isStringEmpty(name)) {
                        name = getString(R.string.label_apple);
                    }
                    if (bean.isShowtitle()) {
                        mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_cargo_name) + "：", name));
                    } else {
                        mTv.setText(name);
                    }
                    break;
                case 4:
                    mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_weight) + "：", "5.20 " + getString(R.string.unit_kg)));
                    break;
                case 5:
                    String weigher = (String) SPHelper.get(this, "popSetWeigher", null);
                    if (ScaleUtil.isStringEmpty(weigher)) {
                        weigher = "张三";
                    }
                    if (bean.isShowtitle()) {
                        mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_weigher) + "：", weigher));
                    } else {
                        // With an empty label, the padding from getTwoTextLine pushes the value
                        // toward the right edge when there is room.
                        mTv.setText(getTwoTextLine(mTv, "", weigher));
                    }
                    break;
                case 6:
                    if (bean.isShowtitle()) {
                        mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_time) + "：", TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.TIME_ALL_FORMAT)));
                    } else {
                        mTv.setText(getTwoTextLine(mTv, "", TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.TIME_ALL_FORMAT)));
                    }
                    break;
                case 7:
                    // 分隔线
                    StringBuilder baseStr = new StringBuilder();
                    float width = 0;
                    // Same width rule as the separator in doDrawTextOnSeparateLines: fill to
                    // container width minus 20, then drop the last dash.
                    while (width < container.getWidth() - 20) {
                        baseStr.append("-");
                        width = mTv.getPaint().measureText(baseStr.toString());
                    }
                    mTv.setText(baseStr.toString().substring(0, Math.max(baseStr.length() - 1, 0)));
                    break;
                case 8:
                    if (bean.isShowtitle()) {
                        mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_dev_id) + "：", "ВСК-ВД-123"));
                    } else {
                        mTv.setText(getTwoTextLine(mTv, "", "ВСК-ВД-123"));
                    }
                    break;
                case 9:
                    String sender = (String) SPHelper.get(this, "popSetSender", null);
                    if (ScaleUtil.isStringEmpty(sender)) {
                        sender = "李四";
                    }
                    if (bean.isShowtitle()) {
                        mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_sender) + "：", sender));
                    } else {
                        mTv.setText(getTwoTextLine(mTv, "", sender));
                    }

                    break;
                case 10:
                    String recipientS = (String) SPHelper.get(this, "popSetRecipient", null);
                    if (ScaleUtil.isStringEmpty(recipientS)) {
                        recipientS = "王五";
                    }
                    if (bean.isShowtitle()) {
                        mTv.setText(getTwoTextLine(mTv, getString(R.string.excel_recipient) + "：", recipientS));
                    } else {
                        mTv.setText(getTwoTextLine(mTv, "", recipientS));
                    }
                    break;
                case 100:
                    // 自定义长文本, 按宽度拆成多行
                    List<String> textList = null;
                    if (bean.isShowtitle()) {
                        textList = getLongPrintStr(mTv, bean.getText() + "：" + bean.getValue());
                    } else {
                        textList = getLongPrintStr(mTv, bean.getValue());
                    }
                    for (int i = 0; i < textList.size(); i++) {
                        TextView mTv1 = new TextView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, 100);

                        lp.height = textHeight;
                        mTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        if (textGravity != Gravity.CENTER) {
                            lp.setMargins(10, 0, 10, 0);
                        }
                        mTv1.setGravity(textGravity);
                        mTv1.setLayoutParams(lp);
                        mTv1.setText(textList.get(i));
                        container.addView(mTv1);
                    }
                    // Return, not break: mTv itself is not added, only the split lines above.
                    return;

            }
        } else {
            // Same next-number rule as doDrawTextOnSeparateLines: the stored value plus one, or 2
            // when nothing is stored.
            mTv.setText("流水号：" + ((int) SPHelper.get(this, "printNumberNow", 1) + 1) + "号");
        }
        container.addView(mTv);
    }

    /**
     * Sizes are sp values for setTextSize and heights are px values for LayoutParams, picked by
     * bean size codes 1 (normal), 2 (double) and 3 (three).
     */
    private static final int DOUBLE_SIZE = 16;
    private static final int NORMAL_SIZE = 13;
    private static final int THREE_SIZE = 20;
    private static final int DOUBLE_TEXT_HEIGHT = 120;
    private static final int NORMAL_TEXT_HEIGHT = 100;
    private static final int THREE_TEXT_HEIGHT = 160;


    /**
     * Greedy wrap by characters: each char is appended and measured with the view's paint, so the
     * view's text size must already be set. Over the width, all but the last char become a line
     * and the last char starts the next; exactly at the width, the whole buffer becomes a line.
     * Example: width 100, 30 px per char, "ABCD": D brings 120, so "ABC" is emitted and "D" is
     * added at the end, giving ["ABC", "D"]. Empty text returns an empty list.
     */
    private List<String> getLongPrintStr(TextView textView, String longTxt) {
        List<String> result = new ArrayList<>();
        // Same usable width as the separator and padding: container width minus 20 px.
        float width = container.getWidth() - 20;
        char[] textArray = longTxt.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < textArray.length; i++) {
            builder.append(textArray[i]);
            float length = textView.getPaint().measureText(builder.toString());
            if (length > width) {
                result.add(builder.toString().substring(0, builder.length() - 1));
                builder.delete(0, builder.length() - 1);
            } else if (length == width) {
                result.add(builder.toString().substring(0, builder.length()));
                builder.delete(0, builder.length());
            }
        }
        if (builder.length() > 0) {
            result.add(builder.toString());
        }
        return result;
    }

    /**
     * Measures label plus value; if narrower than the container width minus 20, spaces are added
     * between them until they reach the remaining room, then one is dropped so the line stays just
     * under it. Example: container 500 px, text 300 px, surplus 180; at 5 px per space 36 reach
     * 180 and 35 (175 px) are used. With no room, label and value are joined unpadded.
     */
    private String getTwoTextLine(TextView textView, String label, String value) {
        StringBuilder temp = new StringBuilder();
        temp.append(label);
        temp.append(value);
        float nameWidth = textView.getPaint().measureText(temp.toString());
        float surplus = container.getWidth() - nameWidth - 20;
        if (surplus > 0) {
            StringBuilder empty = new StringBuilder();
            float emptyWidth = 0;
            while (emptyWidth < surplus) {
                empty.append(" ");
                emptyWidth = textView.getPaint().measureText(empty.toString());
            }
            return label + empty.toString().substring(0, empty.length() - 1) + value;
        } else {
            return temp.toString();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null "info" Serializable leads to any change; a result with no data leaves
        // the list and preview as they were.
        TextViewBean bean = null;
        if (data != null) {
            bean = (TextViewBean) data.getExtras().getSerializable("info");
        }
        if (bean != null) {
            if (requestCode == 1 && resultCode == 1) {
                mDataList.add(bean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            } else if (requestCode == 2 && resultCode == 2) {
                // Copies the returned fields into the bean already held in mDataList, so it keeps
                // its position.
                nowBean.copy(bean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            } else if (requestCode == 2 && resultCode == 3) {
                // Removes the bean saved by onEdit; the returned bean only has to be non-null for
                // the delete to happen.
                mDataList.remove(nowBean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            }
        }
    }
}
