/*
 * Edits the list of fields printed on a label and shows a live preview of them. init builds a
 * handler, sets up a RecyclerView with TagRuleAdapter and a swipe/drag callback, then getData
 * loads the saved layout (or the defaults) on a background thread. The list is handed back through
 * MSG_GET_DATA so toGetData runs on the UI thread. mDataList is shared by the adapter, the preview
 * built in updateContainer, and saveData. Editing a row opens TagEditActivity with request code 2
 * and copies the returned bean into nowBean. Save writes the serialized list to the database, and
 * test prints a sample order.
 */
package com.zh.bt.scale.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import com.zh.bt.scale.widget.adapter.TagRuleAdapter;
import com.zh.bt.scale.widget.recyevent.RecyItemTouchHelperTagCallback;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagFormatActivity extends BaseActivity implements View.OnClickListener,
        TagRuleAdapter.IEditClickListener, RecyItemTouchHelperTagCallback.IRemoveListener {
    private static final String TAG = "TagFormatActivity";
    /**
     * what codes for the handler: 30 delivers a list to display, 31 reports a finished save.
     */
    private static final int MSG_GET_DATA = 30;
    private static final int MSG_SAVE_DATA = 31;
    private TagFormatHandler mHandler;
    private LinearLayout container;
    /**
     * The same instance is handed to TagRuleAdapter, so it is only cleared and refilled, never
     * reassigned, and every change must be followed by an adapter notify or a preview redraw.
     */
    private List<TextViewBean> mDataList = new ArrayList<>();
    private TagRuleAdapter mAdapter;
    /**
     * Set by onEdit to the list element being edited, and read in onActivityResult to receive the
     * edited copy.
     */
    private TextViewBean nowBean;

    static class TagFormatHandler extends BaseHandler<TagFormatActivity> {
        private TagFormatHandler(TagFormatActivity tagFormatActivity) {
            super(tagFormatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If getSolid yields null the message is dropped, so no view is touched once the
            // activity is no longer available.
            TagFormatActivity act = getSolid();
            if (act == null) return;
            switch (msg.what) {
                case MSG_GET_DATA:
                    act.toGetData(msg);
                    break;
                case MSG_SAVE_DATA:
                    act.toSaveData();
                    break;
            }


        }
    }

    /**
     * Runs on the UI thread after the worker in saveData reports success or an empty list.
     */
    private void toSaveData() {
        ToastUtils.showTextToast(getString(R.string.label_succeed));
    }

    /**
     * Replaces the list contents in place and refreshes both the adapter and the preview. A null
     * or empty obj leaves the list empty.
     */
    private void toGetData(Message msg) {
        mDataList.clear();
        if (msg.obj != null) {
            List<TextViewBean> dataList = (List<TextViewBean>) msg.obj;
            if (dataList.size() > 0) {
                mDataList.addAll(dataList);
            }
        }
        mAdapter.notifyDataSetChanged();
        updateContainer();
    }


    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, TagFormatActivity.class);
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_print_tag_edit;
    }


    @Override
    protected void init() {
        // The handler must exist before getData starts its thread, which posts to it.
        mHandler = new TagFormatHandler(TagFormatActivity.this);
        initView();
        getData();
    }

    private void initView() {
        container = findViewById(R.id.container);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView tv_test = findViewById(R.id.text_test);
        TextView tv_save = findViewById(R.id.tv_save);
        TextView tv_reset = findViewById(R.id.text_reset);
        // The adapter holds mDataList by reference, so toGetData's clear and addAll show up after
        // notifyDataSetChanged.
        mAdapter = new TagRuleAdapter(this, mDataList);
        mAdapter.setEditClickListener(this);
        final RecyclerView recyclerView = findViewById(R.id.listview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // 设置固定大小
        recyclerView.setHasFixedSize(true);

        // Swipe and drag events go to the adapter; removals are reported to onRemove and
        // onRemoved.
        ItemTouchHelper.Callback callback = new RecyItemTouchHelperTagCallback(mAdapter);
        ((RecyItemTouchHelperTagCallback) callback).setRemoveListener(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
        tv_reset.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_test.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.text_test:
                doPrintLabel();
                break;
            // Reset goes through the same MSG_GET_DATA path as loading, so the defaults replace
            // the list on screen. Nothing is written until save is tapped.
            case R.id.text_reset:
                Message msg = new Message();
                msg.what = MSG_GET_DATA;
                msg.obj = ScaleUtil.getDefTagList(getContext());
                mHandler.sendMessage(msg);
                break;
        }
    }


    private void doPrintLabel() {
        // Builds a sample order with the current time, the fixed weight 5.20 and the product name
        // from preferences, falling back to label_apple, and sends it to the printer.
        OrmliteOrder order = new OrmliteOrder();
        order.setTimestamp(System.currentTimeMillis());
        String name = (String) SPHelper.get(TagFormatActivity.this, "popSetName", null);
        order.setName(ScaleUtil.isStringEmpty(name) ? getString(R.string.label_apple) : name);
        order.setWeight("5.20");
        PrintUtil.getInstance().printLabel(order);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the preview from scratch in list order, drawing one row per checked bean. Unchecked
     * beans are skipped entirely.
     */
    private void updateContainer() {
        container.removeAllViews();
        for (TextViewBean bean : mDataList) {
            if (!bean.isCheck()) {
                continue;
            }
            doDrawText(bean);
        }
    }

    /**
     * Builds one preview row. Size 1, 2 and 3 map to 16, 22 and 26 sp text in rows 60, 80 and 120
     * px high; for example, size 2 gives 22 sp text in an 80 px row. Location 1, 2 and 3 map to
     * left, center and right gravity. Any other size or location keeps the size 1 and left
     * defaults.
     */
    private void doDrawText(TextViewBean bean) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
        int textSize = NORMAL_SIZE;
        int value_height = NORMAL_TEXT_HEIGHT;
        int layout_gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        switch (bean.getSize()) {
            case 1:
                textSize = NORMAL_SIZE;
                value_height = NORMAL_TEXT_HEIGHT;
                break;
            case 2:
                textSize = DOUBLE_SIZE;
                value_height = DOUBLE_TEXT_HEIGHT;
                break;
            case 3:
                textSize = THREE_SIZE;
                value_height = THREE_TEXT_HEIGHT;
                break;
        }
        switch (bean.getLocation()) {
            case 1:
                layout_gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                layout_gravity = Gravity.CENTER;
                break;
            case 3:
                layout_gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        layoutParams.height = value_height;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Only left or right aligned rows get 10 px side margins; centered text needs none.
        if (layout_gravity != Gravity.CENTER)
            layoutParams.setMargins(10, 0, 10, 0);
        tv.setGravity(layout_gravity);
        tv.setLayoutParams(layoutParams);
        // Number 1 shows the product name, 3 a sample weight, 4 the current time, and 100 the
        // custom value. Other numbers produce an empty row that still takes up its height.
        switch (bean.getNumber()) {
            case 1:
                String name = (String) SPHelper.get(TagFormatActivity.this, "popSetName", null);
                tv.setText(ScaleUtil.isStringEmpty(name) ? getString(R.string.label_apple) : name);
                break;
            case 3:
                tv.setText(getString(R.string.excel_weight) + "：    30.000");
                break;
            case 4:
                // The time row has its label prefix only when showtitle is set.
                if (bean.isShowtitle()) {
                    tv.setText(getString(R.string.excel_time) + "：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.TIME_ALL_FORMAT));
                } else {
                    tv.setText(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), ScaleConstants.TIME_ALL_FORMAT));
                }
                break;
            case 100:
                tv.setText(bean.getValue());
                break;
        }
        if (bean.isBold()) {
            tv.getPaint().setFakeBoldText(true);
        }
        container.addView(tv);
    }

    /**
     * Heights are LayoutParams values, so they are pixels, while the sizes are applied in sp.
     */
    private static final int NORMAL_TEXT_HEIGHT = 60;
    private static final int DOUBLE_TEXT_HEIGHT = 80;
    private static final int THREE_TEXT_HEIGHT = 120;
    private static final int NORMAL_SIZE = 16;
    private static final int DOUBLE_SIZE = 22;
    private static final int THREE_SIZE = 26;

    /**
     * Reads the saved "label" record off the UI thread. The defaults are used when no record
     * exists, when deserialization yields null, or when the query throws. The 300 ms delay
     * postpones delivery to the handler.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> list = null;
                try {
                    OrmlitePrintInfoDao dao = new OrmlitePrintInfoDao();
                    OrmlitePrintInfo labelPrintInfo = dao.getLabelPrintInfo();
                    if (labelPrintInfo != null) {
                        list = (List<TextViewBean>) ScaleUtil.stringToObject(labelPrintInfo.getInfo());
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (list == null) {
                    list = ScaleUtil.getDefTagList(getContext());
                }
                Message msg = new Message();
                msg.what = MSG_GET_DATA;
                msg.obj = list;
                mHandler.sendMessageDelayed(msg, 300);
            }

        }).start();
    }

    /**
     * Serializes mDataList on the calling thread and stores it from a background thread. An empty
     * list writes nothing, yet MSG_SAVE_DATA is still sent; a database error sends nothing. The
     * existing "label" record is updated; otherwise a new one is inserted.
     */
    private void saveData() {
        // The string is built before the thread starts, so edits made while the write runs are not
        // included in it.
        final String infoStr = ScaleUtil.objectToString(mDataList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This emptiness check reads the live mDataList rather than the snapshot in
                // infoStr.
                if (mDataList != null && mDataList.size() > 0) {
                    try {
                        OrmlitePrintInfoDao dao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo labelPrintInfo = dao.getLabelPrintInfo();
                        if (labelPrintInfo != null) {
                            labelPrintInfo.setInfo(infoStr);
                            // A failed update or insert returns without messaging, so the user
                            // sees no toast.
                            if (!dao.printInfoUpdate(labelPrintInfo)) return;
                        } else {
                            OrmlitePrintInfo info = new OrmlitePrintInfo();
                            info.setType("label");
                            info.setInfo(infoStr);
                            if (!dao.printInfoAdd(info)) return;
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

    /**
     * Only request 2 with result 2 is accepted; back from TagEditActivity gives another code and
     * is ignored. copy writes into the list element itself. Only the preview is redrawn here; the
     * adapter is not notified.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == 2 && data != null) {
                    TextViewBean bean = (TextViewBean) data.getExtras().getSerializable("info");
                    nowBean.copy(bean);
                    updateContainer();
                }
                break;
        }
    }

    @Override
    public void onEdit(int position) {
        // Keeping the element rather than its position lets onActivityResult update it even if the
        // rows move meanwhile.
        nowBean = mDataList.get(position);
        startActivityForResult(TagEditActivity.getLaunchIntent(this, nowBean), 2);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCheck(int position, boolean isChecked) {
        // Toggles whether the field is printed and redraws the preview so it shows only checked
        // fields.
        mDataList.get(position).setCheck(isChecked);
        updateContainer();
    }

    @Override
    public void onRemove() {
        // Redraws the preview after the touch callback reports a removal, since the list no longer
        // holds that bean.
        updateContainer();
    }

    @Override
    public void onRemoved() {
        // Refreshes every adapter row after the touch callback reports the removal as finished.
        mAdapter.notifyDataSetChanged();
    }
}
