/*
 * Shows a weighing order built from the four names saved by SetPopupWindow, an id and weight from
 * the caller, and the current date and time. Tapping the save row stores it as an OrmliteOrder
 * through OrmliteOrderDao on a background thread. initView must run before saving, because it
 * fills the views and sets unit, nowtime and allWeight, which saveOrder reads. The views are
 * display-only TextViews, and saveOrder copies their text into the order, so what the user sees is
 * what gets stored. Touches outside the rows dismiss without saving.
 */
package com.zh.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;

import java.sql.SQLException;

/**
 * 显示称重单并保存的弹出窗口
 */
public class ShowPopupWindow extends PopupWindow {

    private ISaveOrder mListener;
    private Activity mActivity;
    private TextView edit_id;
    private TextView edit_date;
    private TextView edit_time;
    private TextView edit_weight;
    private TextView edit_name;
    private TextView edit_sender;
    private TextView edit_recipient;
    private TextView edit_weigher;

    /**
     * These are kept between initView and saveOrder; until initView runs they hold the Java
     * defaults 0, 0 and null.
     */
    private int unit;
    private long nowtime;
    private String allWeight;

    public ShowPopupWindow(Activity context, ISaveOrder listener) {
        mActivity = context;
        mListener = listener;
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.popupwindow_show, null);
        LinearLayout lay_save = (LinearLayout) view.findViewById(R.id.lay_save);
        edit_id = (TextView) view.findViewById(R.id.edit_id);
        edit_date = (TextView) view.findViewById(R.id.edit_date);
        edit_time = (TextView) view.findViewById(R.id.edit_time);
        edit_weight = (TextView) view.findViewById(R.id.edit_weight);
        edit_name = (TextView) view.findViewById(R.id.edit_name);
        edit_sender = (TextView) view.findViewById(R.id.edit_sender);
        edit_recipient = (TextView) view.findViewById(R.id.edit_recipient);
        edit_weigher = (TextView) view.findViewById(R.id.edit_weigher);
        lay_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveOrder only starts a background thread, which calls onFinsh once the order is
                // written.
                saveOrder();
                // Closing does not wait for the insert to finish.
                dismiss();
            }
        });

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x60000000));

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    /**
     * Call this before showing and before saveOrder. Each call takes a fresh timestamp, so showing
     * the window again for a new weighing gives a new date and time.
     */
    public void initView(double weight, String id, int unit) {
        this.unit = unit;
        String PopName = (String) SPHelper.get(mActivity, "popSetName", null);
        String PopSender = (String) SPHelper.get(mActivity, "popSetSender", null);
        String PopRecipient = (String) SPHelper.get(mActivity, "popSetRecipient", null);
        String PopWeigher = (String) SPHelper.get(mActivity, "popSetWeigher", null);
        edit_name.setText(PopName);
        edit_sender.setText(PopSender);
        edit_recipient.setText(PopRecipient);
        edit_weigher.setText(PopWeigher);
        // One timestamp feeds the date text, the time text and the stored timestamp, so the three
        // always agree; reading the clock twice could split them across a second or midnight.
        nowtime = System.currentTimeMillis();
        edit_id.setText(id);
        edit_date.setText(TimeUlit.timeMillisToDateStr(nowtime, ScaleConstants.DATE_FORMAT));
        edit_time.setText(TimeUlit.timeMillisToDateStr(nowtime, "HH:mm:ss"));
        // Preset to kg so a unit code outside the switch still gets a label. For unit 7 no case
        // matches, so the weight shows as kilograms while order.setUnit still stores 7.
        String unitStr = mActivity.getString(R.string.unit_kg);
        // 0:kg 1:g 2:t 3:lb 4:oz 5:两
        switch (unit) {
            case 0:
                unitStr = mActivity.getString(R.string.unit_kg);
                break;
            case 1:
                unitStr = mActivity.getString(R.string.unit_g);
                break;
            case 2:
                unitStr = mActivity.getString(R.string.unit_t);
                break;
            case 3:
                unitStr = mActivity.getString(R.string.unit_lb);
                break;
            case 4:
                unitStr = mActivity.getString(R.string.unit_oz);
                break;
            case 5:
                unitStr = mActivity.getString(R.string.unit_liang);
                break;
        }
        // The formatted string is stored instead of the raw double, so the saved weight matches
        // the displayed text before the unit is appended.
        allWeight = ScaleUtil.formatDouble1(weight);
        edit_weight.setText(allWeight + " " + unitStr);
    }

    public interface ISaveOrder {
        void onFinsh();
    }

    /**
     * Builds the order from the texts on screen plus the unit and timestamp kept by initView. The
     * listener's onFinsh runs on the UI thread once the order is stored; a failed insert is only
     * printed, and the caller is not told.
     */
    public void saveOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new DAO is made for each save. If orderAdd returns false, no callback
                    // fires and nothing is printed.
                    OrmliteOrderDao dao = new OrmliteOrderDao();
                    OrmliteOrder order = new OrmliteOrder();
                    order.setDate(edit_date.getText().toString());
                    order.setId(edit_id.getText().toString());
                    order.setName(edit_name.getText().toString());
                    order.setTime(edit_time.getText().toString());
                    order.setRecipient(edit_recipient.getText().toString());
                    order.setSender(edit_sender.getText().toString());

                    order.setTimestamp(nowtime);
                    order.setUnit(unit);
                    order.setWeigher(edit_weigher.getText().toString());
                    order.setWeight(allWeight);
                    if (dao.orderAdd(order)) {
                        // This code runs on the worker thread, so the listener is invoked through
                        // runOnUiThread to let it touch views.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onFinsh();
                            }
                        });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
