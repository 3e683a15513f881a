/*
 * Shows one weighing order passed in through the launch Intent, and prints it on request.
 * getLaunchIntent stores the order as a Serializable extra, and init reads it back before initView
 * fills the text fields. The print button checks the stored printer settings, shows a loading
 * indicator and prints on a background thread, once or twice. That thread then posts MSG_PRINT to
 * OrderDetailHandler, which hides the indicator on the main thread.
 */
package com.zh.bt.scale.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.uitls.ToastUtils;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The message code sent by the print thread when it has finished. It is the only code the
     * handler reacts to.
     */
    private static final int MSG_PRINT = 3003;

    private TextView edit_id, edit_date, edit_time, edit_weight, edit_name, edit_sender, edit_recipient, edit_weigher;
    private OrderDetailHandler mHandler;

    private OrmliteOrder oldData;


    /**
     * The order goes into the extras under "info", which is the key init reads back. Build launch
     * intents through this method so the two match.
     */
    public static Intent getLaunchIntent(Context context,OrmliteOrder order){
        Intent intent = new Intent(context, OrderDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("info",order);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void init() {
        // Assumes the activity was started with extras containing "info". mHandler is created
        // here, before any click can start a print thread that needs it.
        oldData = (OrmliteOrder) getIntent().getExtras().getSerializable("info");
        mHandler = new OrderDetailHandler(this);
        initView();
    }

    private void initView() {
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView btn_printf = findViewById(R.id.btn_printf);
        btn_printf.setOnClickListener(this);

        edit_id = findViewById(R.id.edit_id);
        edit_date = findViewById(R.id.edit_date);
        edit_time = findViewById(R.id.edit_time);
        edit_weight = findViewById(R.id.edit_weight);
        edit_name = findViewById(R.id.edit_name);
        edit_sender = findViewById(R.id.edit_sender);
        edit_recipient = findViewById(R.id.edit_recipient);
        edit_weigher = findViewById(R.id.edit_weigher);

        edit_id.setText(oldData.getId());
        edit_date.setText(oldData.getDate());
        edit_time.setText(oldData.getTime());
        edit_name.setText(oldData.getName());
        edit_sender.setText(oldData.getSender());
        edit_recipient.setText(oldData.getRecipient());
        edit_weigher.setText(oldData.getWeigher());

        // unit codes: 0 kg, 1 g, 2 t, 3 lb, 4 oz
        String unit = getString(R.string.unit_kg);
        // Maps the stored unit code to a label that is appended to the weight, for example a
        // weight of 12 with code 3 shows "12" plus the lb label. Unknown codes keep the kg
        // default.
        switch (oldData.getUnit()) {
            case 3:
                unit = getString(R.string.unit_lb);
                break;
            case 1:
                unit = getString(R.string.unit_g);
                break;
            case 4:
                unit = getString(R.string.unit_oz);
                break;
            case 0:
                unit = getString(R.string.unit_kg);
                break;
            case 2:
                unit = getString(R.string.unit_t);
                break;
        }
        edit_weight.setText(oldData.getWeight() + unit);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_printf:
                // No saved printer address means no printer has been added, so the user is told
                // and nothing is printed.
                String printf_address = (String) SPHelper.get(this, "bt_printf_address", null);
                if(ScaleUtil.isStringEmpty(printf_address)){
                    ToastUtils.showTextToast(getString(R.string.text_add_bt_print));
                    return;
                }

                // The stored "is_stop_bt_print" flag blocks printing entirely when true.
                boolean is_stop_bt_print = (boolean) SPHelper.get(this, "is_stop_bt_print", false);
                if (is_stop_bt_print) {
                    ToastUtils.showTextToast(getString(R.string.text_bt_print_is_stop));
                    return;
                }

                if (!DevicesConnectUtls.isPrintfOnline) {
                    ToastUtils.showTextToast(getString(R.string.text_bt_print_is_offline));
                }
                // The loading indicator shown here is hidden only when toPrint runs after the
                // print thread finishes.
                showLoading();
                doPrint();
                break;
        }
    }

    private void doPrint() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (oldData != null) {
                    // Printing runs off the main thread. The "double_ticket" setting adds a second
                    // copy, printed with type 1 after a two-second pause following the first copy
                    // (type 0).
                    boolean isDoublePrint = (boolean) SPHelper.get(OrderDetailActivity.this, "double_ticket", false);
                    PrintUtil.getInstance().newPrintOrderData(0, oldData);
                    if (isDoublePrint) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        PrintUtil.getInstance().newPrintOrderData(1, oldData);
                    }
                }
                // Sent even when oldData is null, so the loading indicator is always taken down.
                mHandler.sendEmptyMessage(MSG_PRINT);
            }
        }).start();
    }

    private void toPrint() {
        hideLoading();
    }


    @Override
    protected void doDestroy() {

    }


    /**
     * Routes the print-finished message back to the activity on the handler's thread. It uses the
     * BaseHandler wrapper instead of keeping a direct field reference to the activity.
     */
    static class OrderDetailHandler extends BaseHandler<OrderDetailActivity> {

        private OrderDetailHandler(OrderDetailActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderDetailActivity activity = getSolid();
            // When getSolid returns null the message is ignored.
            if (activity == null) return;

            switch (msg.what) {
                case MSG_PRINT:
                    activity.toPrint();
                    break;
            }
        }
    }

}
