/*
 * Drives a one-scale weighing screen. It reads a device address and name from its launch intent,
 * makes sure Bluetooth is on and the Bluetooth and location permissions are granted, and only then
 * asks DevicesConnectUtls to connect the scale. Weight frames and online-status changes arrive as
 * broadcasts: mReceiver passes weight JSON to EasyHandler, which parses it on the main thread and
 * updates the weight text, the unit label and the three status checkboxes. Tare, zero, unbind and
 * rename run on short-lived threads that report back through EasyHandler message codes, and the
 * handlers for those codes hide the loading dialog that the click opened. Readings can be added to
 * a running sum; that sum, or else the live weight, feeds the save popup and the ticket or label
 * printer.
 */
package com.zh.bt.scale.collect;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.DoubleOperation;
import com.zh.bt.scale.common.utils.PrintUtil;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.LoadingDialog;
import com.zh.bt.scale.widget.popwindow.SetPopupWindow;
import com.zh.bt.scale.widget.popwindow.ShowPopupWindow;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every clickable layout that initView wires up, and keeps the
 * sum state (allWeight, isGetAllWeight, unit) that the weight frames, the sum button, save and
 * print all share.
 */
public class EasyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "EasyActivity";
    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult matches on it to
     * continue with the permission request.
     */
    private static final int REQUEST_OPEN_BLUETOOTH = 0x0065;

    /**
     * nowName is the prefix plus the device name as shown in the title. It is replaced from the
     * rename worker thread and read back on the main thread once MSG_SET_NAME arrives.
     */
    private String nowName;
    private String nowAddress;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Codes carried in msg.what for EasyHandler. Worker threads and mReceiver post them, and
     * handleMessage sends each one to its to* method.
     */
    private static final int MSG_GET_BT_WEIGTH_DATA = 1401;
    private static final int MSG_SAVE_ORDER_SUCCEED = 1402;
    private static final int MSG_GO_TAB_SUCCEED = 1404;
    private static final int MSG_GO_TAB_FIAL = 1405;
    private static final int MSG_GO_ZERO_SUCCEED = 1406;
    private static final int MSG_GO_ZERO_FIAL = 1407;
    private static final int MSG_SAVE_ORDER_FAIL = 1409;
    private static final int MSG_UNBIND_END = 1410;
    private static final int MSG_SET_NAME = 1411;
    private static final int MSG_SET_NAME_FAIL = 1412;


    private String defWeight;//默认称重数据
    /**
     * Running total built by the sum button. Zero means nothing has been added, and save and print
     * then fall back to the live weight.
     */
    private double allWeight;
    private boolean isGetAllWeight;//是否已经点击了累计按键
    /**
     * Last unit code taken from a weight frame, with 0 to 5 meaning kg, g, t, lb, oz and liang. It
     * is passed on to the save popup and to printed orders.
     */
    private int unit;

    private TextView text_name,text_unit,text_sum;
    private AppCompatTextView text_weight;

    private ImageView img_collect_bule;
    private ImageView img_collect_print;

    private CheckBox checkbox_qupi;
    private CheckBox checkbox_zhiling;
    private CheckBox checkbox_wending;

    /**
     * Created in onCreate before the receiver is registered, because mReceiver and every worker
     * thread post to it.
     */
    private EasyHandler mHandler;
    /**
     * Both dialogs are built on first use and kept for reuse, so their listeners are attached once
     * only.
     */
    private AlertDialog unRegisterDialog, setNameDialog;
    private EditText text_edit;
    private Button  btn_enter;
    private ImageButton ib_username_del;

    private LoadingDialog loadingDialog;
    private ShowPopupWindow showPopupWindow;
    private SetPopupWindow setPopupWindow;


    /**
     * The "address" and "name" extras set here are the keys that onCreate reads back.
     */
    public static Intent getLaunchIntent(Context from, String address, String name) {
        Intent intent = new Intent(from, EasyActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * Runs on the main thread's looper. It fetches the activity through getSolid() and drops the
     * message when that returns null, so work that ends after the screen is gone touches no views.
     */
    static class EasyHandler extends BaseHandler<EasyActivity> {
        private EasyHandler(EasyActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            EasyActivity activity = getSolid();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_GET_BT_WEIGTH_DATA:
                    activity.toGetBtWeightData(msg);
                    break;

                case MSG_SAVE_ORDER_SUCCEED:
                    activity.toSaveOrderSucceed();
                    break;
                case MSG_SAVE_ORDER_FAIL:
                    activity.toSaveOrderFail();
                    break;

                case MSG_GO_TAB_SUCCEED:
                    activity.toSendGoTabSucceed();
                    break;
                case MSG_GO_TAB_FIAL:
                    activity.toSendGoTabFail();
                    break;

                case MSG_GO_ZERO_SUCCEED:
                    activity.toSendGoZeroSucceed();
                    break;
                case MSG_GO_ZERO_FIAL:
                    activity.toSendGoZeroFail();
                    break;

                case MSG_UNBIND_END:
                    activity.toUnbindEnd();
                    break;
                case MSG_SET_NAME:
                    activity.toSetName();
                    break;
                case MSG_SET_NAME_FAIL:
                    activity.toSetNameFail(msg);
                    break;
            }
        }
    }


    /**
     * arg1 carries the result code from doChanageName. -1 shows the text_dev_is_exit message, and
     * any other value, including -2 when the update threw, shows the generic rename-failure
     * message.
     */
    private void toSetNameFail(Message msg) {
        hideLoading();
        setNameDialog.dismiss();
        if (msg.arg1 == -1)
        {
            ToastUtils.showTextToast(getString(R.string.text_dev_is_exit));
        }else {
            ToastUtils.showTextToast(getString(R.string.text_dev_name_chanage_fail));
        }
    }


    /**
     * nowName was already set by the worker before it posted MSG_SET_NAME, and the message queue
     * delivers that write before this runs on the main thread.
     */
    private void toSetName() {
        hideLoading();
        setNameDialog.dismiss();
        text_name.setText(nowName);
    }

    /**
     * Runs whether or not the database delete succeeded, because doUnRegisterDevice posts this
     * code in both cases, so the screen always closes after an unbind attempt.
     */
    private void toUnbindEnd() {
        hideLoading();
        unRegisterDialog.dismiss();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * MSG_SAVE_ORDER_SUCCEED and MSG_SAVE_ORDER_FAIL are routed to this method and the next, but
     * nothing in this class posts them.
     */
    private void toSaveOrderSucceed() {
        hideLoading();
    }

    private void toSaveOrderFail() {
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.save_order_faild));
    }

    private void toSendGoTabSucceed() {
        hideLoading();
    }

    private void toSendGoTabFail() {
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.text_send_qupi_cmd_faile));
    }

    private void toSendGoZeroSucceed() {
        hideLoading();
    }

    private void toSendGoZeroFail() {
        hideLoading();
        ToastUtils.showTextToast(getString(R.string.text_send_zhiling_cmd_faile));
    }

    /**
     * Parses one JSON frame from the scale service. Only frames whose CMD is "weightData" are
     * handled, and a missing key throws JSONException, which is logged and leaves the screen as it
     * was.
     */
    private void toGetBtWeightData(Message msg) {
        int stab,zero,tab,sign,unitCode,overWeight;
        String value;
        if (msg.obj != null){
            String data = (String) msg.obj;
            try {
                JSONObject jsonObject = new JSONObject(data);
                String cmd = jsonObject.getString("CMD");
                // Every field is read before any check, so a frame lacking any of the seven keys
                // is dropped as a whole.
                if (cmd.equals("weightData")){
                    value = jsonObject.getString("value");
                    stab = jsonObject.getInt("stab");
                    zero = jsonObject.getInt("zero");
                    tab = jsonObject.getInt("tab");
                    sign = jsonObject.getInt("sign");
                    unitCode = jsonObject.getInt("unit");
                    overWeight = jsonObject.getInt("overWeight");
                    // unit is stored before the over-range and overload returns below, so later
                    // save and print calls use the newest code even when the frame changes nothing
                    // on screen.
                    unit = unitCode;

                    // Frames with a unit code above 5 (liang) stop here, so the checkboxes, unit label and
                    // weight text keep their previous values. The unit field has already taken the
                    // new code by this point.
                    if (unit > 5)return;

                    // An overload frame shows a toast and returns, so the last weight and checkbox
                    // states stay on screen.
                    if (overWeight == 1){
                        ToastUtils.showTextToast(getString(R.string.over_weight));
                        return;
                    }

                    // Drops a trailing decimal point, so "12." becomes "12" before it is parsed
                    // and shown.
                    if (value.endsWith(".")){
                        value = value.substring(0,value.length() - 1);
                    }

                    // A reading of exactly zero marks the scale as emptied. It clears
                    // isGetAllWeight so the next load can be added to the sum again, and it stores
                    // the zero string as the default weight that onResume shows.
                    if (Double.valueOf(value).compareTo(Double.valueOf(0)) == 0)
                    {
                        isGetAllWeight = false;
                        // The comparison is against defWeight as loaded at the last onResume, so a
                        // repeated "0.0" frame skips the write, while a frame like "0" after a
                        // stored "0.0" writes it.
                        if (defWeight == null || !defWeight.equals(value))
                        SPHelper.put(this,"defautWeight", value);
                    }

                    if (zero == 1){
                        checkbox_zhiling.setChecked(true);
                    }else {
                        checkbox_zhiling.setChecked(false);
                    }
                    if (tab == 1){
                        checkbox_qupi.setChecked(true);
                    }else {
                        checkbox_qupi.setChecked(false);
                    }
                    if (stab == 1){
                        checkbox_wending.setChecked(true);
                    }else {
                        checkbox_wending.setChecked(false);
                    }
                    // A code outside 0 to 5 cannot reach here, because of the unit > 5 return
                    // above.
                    switch (unitCode) {
                        case 0:
                            text_unit.setText(getString(R.string.unit_kg));
                            break;
                        case 1:
                            text_unit.setText(getString(R.string.unit_g));
                            break;
                        case 2:
                            text_unit.setText(getString(R.string.unit_t));
                            break;
                        case 3:
                            text_unit.setText(getString(R.string.unit_lb));
                            break;
                        case 4:
                            text_unit.setText(getString(R.string.unit_oz));
                            break;
                        case 5:
                            text_unit.setText(getString(R.string.unit_liang));
                            break;
                    }
                    String newWeightStr ;
                    // The frame sends magnitude and sign apart. For example, value "1.25" with
                    // sign 1 shows as "-1.25", and that text is what the sum and print code later
                    // parse.
                    if (sign == 1)
                    {
                        newWeightStr = "-" + value;
                    }else {
                        newWeightStr = value;
                    }

                    text_weight.setText(newWeightStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_easy_new);

        // Keeps the display awake for as long as this activity's window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both extras come from getLaunchIntent. nowAddress keys the scale connection and the
        // device-table delete and update.
        nowAddress = getIntent().getStringExtra("address");
        // The same fixed prefix is added again in doChanageName, so the title keeps one format
        // after a rename.
        nowName = "\u0412\u0421\u041a-\u0412\u0414-" +  getIntent().getStringExtra("name");

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Must exist before registerReceiver below, since the first broadcast is handed to
        // mHandler.
        mHandler = new EasyHandler(this);

        // Runs after nowName is set, because initView writes it into text_name.
        initView();

        loadingDialog = new LoadingDialog(this);

        // defWeight has not been loaded yet at this point. onResume reads it from settings and
        // replaces the weight text set here.
        showView();

        // The receiver stays registered until onDestroy, so weight frames keep reaching the
        // handler while the activity is paused.
        registerReceiver(mReceiver, makeBroadcastFilter());

        // Starts the chain that ends in connectScale: enable Bluetooth if needed, then
        // permissions, then connect.
        openBluetooth();

        // Both popups are built once and reused by the set and save clicks.
        setPopupWindow = new SetPopupWindow(this, new SetPopupWindow.ISetListener() {
            @Override
            public void onEnd() {
                ToastUtils.showTextToast(getString(R.string.text_save_s));
            }
        });

        // When the save popup finishes, the sum is reset the same way as the clear button, so each
        // saved order starts a new total.
        showPopupWindow = new ShowPopupWindow(this, new ShowPopupWindow.ISaveOrder() {
            @Override
            public void onFinsh() {
                ToastUtils.showTextToast(getString(R.string.text_save_s));
                allWeight = 0;
                isGetAllWeight = false;
                text_sum.setText("0.0");
            }
        });

    }


    /**
     * With Bluetooth off, the system enable prompt is shown and the flow continues in
     * onActivityResult. With it on, permissions are requested at once. A device with no adapter
     * only gets a toast and never connects.
     */
    private void openBluetooth(){
        if (mBluetoothAdapter!=null){
            if (!mBluetoothAdapter.isEnabled()) {
                Intent BTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(BTon, REQUEST_OPEN_BLUETOOTH);
            }else {
                requestPermission();
            }
        }else {
            ToastUtils.showTextToast(getString(R.string.no_spourt_bt));
        }

    }


    /**
     * Asks for the Bluetooth group plus coarse and fine location in one request.
     */
    private void requestPermission(){
        XXPermissions.with(this)
                .permission(Permission.Group.BLUETOOTH)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted. A partial
                        // grant shows a hint and does not connect the scale.
                        if (all) {
                            if (DevicesConnectUtls.getInstance() != null){
                                DevicesConnectUtls.getInstance().connectScale(nowAddress);
                            }
                        } else {
                            ToastUtils.showTextToast(getString(R.string.text_permission));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });
    }

    /**
     * A cancelled enable prompt does nothing, so the scale is not connected until the screen is
     * opened again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_BLUETOOTH) {
            if (resultCode == RESULT_OK)
            {
                if (mBluetoothAdapter!=null){
                    // Called even though the user already accepted the prompt, then the flow
                    // carries on to the permission request as in openBluetooth.
                    mBluetoothAdapter.enable();
                    requestPermission();
                }
            }
        }
    }


    public void showLoading(){
        loadingDialog.show();
    }
    public void setLoadingDialogMessage(String message){
        loadingDialog.setMessage(message);
    }

    public void hideLoading(){
        loadingDialog.dismiss();
    }

    /**
     * Looks up the views the rest of the class uses and registers this activity as the click
     * listener for the ten action layouts that onClick switches on.
     */
    private void initView(){
        text_name = findViewById(R.id.text_name);
        img_collect_bule = findViewById(R.id.img_collect_bule);
        img_collect_print = findViewById(R.id.img_collect_print);

        LinearLayout laySet = findViewById(R.id.lay_set);
        LinearLayout layBack = findViewById(R.id.btn_back);
        LinearLayout layDel = findViewById(R.id.lay_del);
        text_unit = findViewById(R.id.text_unit);
        text_sum = findViewById(R.id.text_sum);
        text_weight = findViewById(R.id.text_weight);

        checkbox_qupi = findViewById(R.id.checkbox_qupi);
        checkbox_zhiling = findViewById(R.id.checkbox_zhiling);
        checkbox_wending = findViewById(R.id.checkbox_wending);

        LinearLayout layQupi = findViewById(R.id.lay_qupi);
        LinearLayout layZhiling = findViewById(R.id.lay_zhiling);
        LinearLayout layLeiji = findViewById(R.id.lay_leiji);
        LinearLayout laySave = findViewById(R.id.lay_save);
        LinearLayout layClear = findViewById(R.id.lay_clear);
        LinearLayout layPrint = findViewById(R.id.lay_print);
        LinearLayout layNameEdit = findViewById(R.id.lay_name_edit);


        layPrint.setOnClickListener(this);
        layQupi.setOnClickListener(this);
        layZhiling.setOnClickListener(this);
        layLeiji.setOnClickListener(this);
        laySave.setOnClickListener(this);
        layClear.setOnClickListener(this);
        laySet.setOnClickListener(this);
        layBack.setOnClickListener(this);
        layDel.setOnClickListener(this);
        layNameEdit.setOnClickListener(this);

        text_name.setText(nowName);

        // Uses a fixed 28sp unit label size when ScaleUtil.isZh reports true. Otherwise the
        // layout's size is kept.
        if (ScaleUtil.isZh(this))
        {
            text_unit.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
        }
    }

    /**
     * Resets the checkboxes until the first frame arrives and sets the two device icons from the
     * static online flags. mReceiver then updates those icons as status broadcasts come in.
     */
    private void showView(){
        cleanAllCheckBox();
        text_weight.setText(defWeight);
        if (DevicesConnectUtls.isScaleOnline)
        {
            img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);

        }else {
            img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
        }
        if (DevicesConnectUtls.isPrintfOnline)
        {
            img_collect_print.setBackgroundResource(R.mipmap.collect_print_orange);

        }else {
            img_collect_print.setBackgroundResource(R.mipmap.collect_print);

        }
    }

    /**
     * The three action strings must match those tested in mReceiver.onReceive. Any other action is
     * not delivered.
     */
    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_EXTRA_DATA");
        intentFilter.addAction("DevicesService.ACTION_SCALE_ONLINE_STATUS");
        intentFilter.addAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS");

        return intentFilter;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so the weight text shows the last zero reading stored by
        // toGetBtWeightData, falling back to "0.0".
        defWeight = (String) SPHelper.get(this,"defautWeight", "0.0");
        text_weight.setText(defWeight);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops the scale link, pairing with the registerReceiver in
        // onCreate and the connectScale started after permissions.
        unregisterReceiver(mReceiver);
        if (DevicesConnectUtls.getInstance() != null){
            DevicesConnectUtls.getInstance().disConnectScale();
        }
    }

    /**
     * Runs on the main thread. Weight data is posted to the handler rather than parsed here, while
     * the online-status actions swap the icon drawables directly.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
                // The "data" extra becomes msg.obj, and a null extra is ignored by
                // toGetBtWeightData.
                if (action.equals("DevicesService.ACTION_EXTRA_DATA")) {
                    String data = intent.getStringExtra("data");
                    Message message = new Message();
                    message.what = MSG_GET_BT_WEIGTH_DATA;
                    message.obj = data;
                    mHandler.sendMessage(message);
                }else if (action.equals("DevicesService.ACTION_SCALE_ONLINE_STATUS")) {
                    if (intent.getBooleanExtra("online", false)){
                        img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
                    }else {
                        img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
                    }
                }else if (action.equals("DevicesService.ACTION_PRINTF_ONLINE_STATUS")) {
                    if (intent.getBooleanExtra("online", false)){
                        img_collect_print.setBackgroundResource(R.mipmap.collect_print_orange);
                    }else {
                        img_collect_print.setBackgroundResource(R.mipmap.collect_print);
                    }
                }
        }
    };

    /**
     * Tare and zero show the loading dialog and send the command on a worker thread. Sum, save,
     * clear and print work on the displayed weight and the running total.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lay_qupi:
                showLoading();
                doSendGoTab();
                break;

            case R.id.lay_zhiling:
                showLoading();
                doSendGoZero();
                break;

            case R.id.lay_leiji:
                // Adds the displayed weight to the total at most once per load. For example, with
                // 1.5 shown, a press gives 1.5 and a second press does nothing; after a zero frame
                // clears the flag, a reading of 2.0 brings the total to 3.5.
                if (!ScaleUtil.isStringEmpty(text_weight.getText().toString()))
                {
                    if (!isGetAllWeight){
                        double localWeight = Double.parseDouble(text_weight.getText().toString());
                        // A zero reading is not added and leaves isGetAllWeight false, so the next
                        // non-zero reading can still be added.
                        if (Double.valueOf(localWeight).compareTo(Double.valueOf(0)) == 0)return;
                        allWeight = DoubleOperation.add(localWeight,allWeight);
                        text_sum.setText(String.valueOf(allWeight));
                        isGetAllWeight = true;
                    }
                }
                break;

            // Saving needs a positive value and a stored popSetName setting. The running total is
            // used when there is one, otherwise the live weight.
            case R.id.lay_save:
                if (Double.valueOf(allWeight).compareTo(Double.valueOf(0)) > 0){
                    if (ScaleUtil.isStringEmpty((String) SPHelper.get(this,"popSetName", null)))
                    {
                        ToastUtils.showTextToast(getString(R.string.error_no_parameters));
                        return;
                    }
                    showPopupWindow.initView(allWeight,nowName,unit);
                    showPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }else {
                    // Reached when nothing has been added, so the live reading is offered as a
                    // one-item order only if it is above zero.
                    double localWeight = Double.parseDouble(text_weight.getText().toString());
                    if (Double.valueOf(localWeight).compareTo(Double.valueOf(0)) > 0){

                        if (ScaleUtil.isStringEmpty((String) SPHelper.get(this,"popSetName", null)))
                        {
                            ToastUtils.showTextToast(getString(R.string.error_no_parameters));
                            return;
                        }

                        showPopupWindow.initView(localWeight,nowName,unit);
                        showPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                }
                break;

            // Resets the same three values as the save popup's finish callback.
            case R.id.lay_clear:
                allWeight = 0;
                isGetAllWeight = false;
                text_sum.setText("0.0");
                break;

            case R.id.lay_set:
                if (setPopupWindow != null)
                {
                    setPopupWindow.initView();
                    setPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;

            case R.id.btn_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.lay_del:
                showUnRegisterDialog();
                break;

            // Stops with a hint when no printer address is stored, when printing is switched off,
            // or when popSetName is empty. The offline check only warns and lets printing
            // continue.
            case R.id.lay_print:
                if (ScaleUtil.isStringEmpty((String) SPHelper.get(this,"bt_printf_address", null)))
                {
                    ToastUtils.showTextToast(getString(R.string.text_add_bt_print));
                    return;
                }
                if ((Boolean) SPHelper.get(this, "is_stop_bt_print", false)){
                    ToastUtils.showTextToast(getString(R.string.text_bt_print_is_stop));
                    return;
                }
                if (!DevicesConnectUtls.isPrintfOnline){
                    ToastUtils.showTextToast(getString(R.string.text_bt_print_is_offline));
                }
                if (ScaleUtil.isStringEmpty((String) SPHelper.get(this,"popSetName", null)))
                {
                    ToastUtils.showTextToast(getString(R.string.error_no_parameters));
                    return;
                }


                // The order is built from the stored popup fields, the current unit code and the
                // current time. The device title nowName is used as its id.
                boolean isPrintLable = (boolean) SPHelper.get(this, "is_label_printer", false);
                OrmliteOrder orderData = new OrmliteOrder();
                String name = (String) SPHelper.get(this,"popSetName", null);
                String sender = (String) SPHelper.get(this,"popSetSender", null);
                String recipient = (String) SPHelper.get(this,"popSetRecipient", null);
                String operator = (String) SPHelper.get(this,"popSetWeigher", null);
                orderData.setName(name);
                orderData.setSender(sender);
                orderData.setRecipient(recipient);
                orderData.setWeigher(operator);

                long timestamp = System.currentTimeMillis();
                orderData.setTimestamp(timestamp);
                orderData.setUnit(unit);
                // Date and time are both formatted from the same timestamp, so they always agree
                // with the stored milliseconds.
                orderData.setId(nowName);
                orderData.setDate(TimeUlit.timeMillisToDateStr(timestamp, ScaleConstants.DATE_FORMAT));
                orderData.setTime(TimeUlit.timeMillisToDateStr(timestamp, "HH:mm:ss"));


                // Picks the weight just as save does: the running total first, otherwise the live
                // reading when positive. When neither is positive it stays "0.0" and the check
                // below prints nothing.
                String sumLocalW = "0.0";
                if (Double.valueOf(allWeight).compareTo(Double.valueOf(0)) > 0){
                    //先累计后取值
                    sumLocalW = ScaleUtil.formatDouble1(allWeight);
                }else {
                    double localWeight = Double.parseDouble(text_weight.getText().toString());
                    if (Double.valueOf(localWeight).compareTo(Double.valueOf(0)) > 0){
                        //直接提交
                        sumLocalW = ScaleUtil.formatDouble1(localWeight);
                    }
                }
                orderData.setWeight(sumLocalW);

                // is_label_printer picks label output, while the default false prints a ticket.
                if (Double.valueOf(sumLocalW).compareTo(Double.valueOf(0)) > 0) {
                    if (!isPrintLable) {
                        doPrintTicket(orderData);
                    } else {
                        doPrintLabel(orderData);
                    }
                }

                break;

            case R.id.lay_name_edit:
                showSetNameDialog();
                break;
        }
    }

    /**
     * Calls PrintUtil directly on the thread that handles the click, unlike doPrintTicket.
     */
    private void doPrintLabel(OrmliteOrder orderData) {
        PrintUtil.getInstance().printLabel(orderData);
    }

    /**
     * Prints copy 0 on a new thread. When the double_ticket setting is on, it waits two seconds
     * and prints copy 1, so the pause never blocks the UI.
     */
    private void doPrintTicket(OrmliteOrder orderData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDoblcTiclet = (boolean) SPHelper.get(EasyActivity.this, "double_ticket", false);
                PrintUtil.getInstance().newPrintOrderData(0, orderData);
                if (isDoblcTiclet)
                {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PrintUtil.getInstance().newPrintOrderData(1, orderData);
                }
            }
        }).start();
    }


    private void cleanAllCheckBox(){
        checkbox_qupi.setChecked(false);
        checkbox_zhiling.setChecked(false);
        checkbox_wending.setChecked(false);
    }


    /**
     * Sends the tare command off the main thread. Success or failure, including a missing
     * DevicesConnectUtls instance, comes back as a handler message that hides the loading dialog.
     */
    private void doSendGoTab() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DevicesConnectUtls.getInstance() != null){
                    if (DevicesConnectUtls.getInstance().sendGoTabCmd()){
                        mHandler.sendEmptyMessage(MSG_GO_TAB_SUCCEED);
                    }else {
                        mHandler.sendEmptyMessage(MSG_GO_TAB_FIAL);
                    }
                }else {
                    mHandler.sendEmptyMessage(MSG_GO_TAB_FIAL);
                }
            }
        }).start();
    }

    /**
     * Same pattern as doSendGoTab, but for the zero command with its own success and failure
     * codes.
     */
    private void doSendGoZero(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DevicesConnectUtls.getInstance() != null){
                    if (DevicesConnectUtls.getInstance().sendGoZeroCmd()){
                        mHandler.sendEmptyMessage(MSG_GO_ZERO_SUCCEED);
                    }else {
                        mHandler.sendEmptyMessage(MSG_GO_ZERO_FIAL);
                    }
                }else {
                    mHandler.sendEmptyMessage(MSG_GO_ZERO_FIAL);
                }
            }
        }).start();

    }


    /**
     * Built once. show() comes before the window's content is replaced, so the dialog_deletebind
     * layout takes the place of the dialog's default layout. Later calls just show the same dialog
     * again.
     */
    private void showUnRegisterDialog(){

        if (unRegisterDialog == null){
            unRegisterDialog = new AlertDialog.Builder(this).create();
            unRegisterDialog.setCanceledOnTouchOutside(false);
            unRegisterDialog.show();

            Window window = unRegisterDialog.getWindow();
            window.setContentView(R.layout.dialog_deletebind);
            window.setBackgroundDrawableResource(R.color.transparent);
            // 设置显示动画
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            Button btn_enter = window.findViewById(R.id.btn_enter);

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoading();
                    doUnRegisterDevice();
                }
            });

            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unRegisterDialog.dismiss();
                }
            });
        }else {
            unRegisterDialog.show();
        }
    }
    /**
     * Deletes the device row for nowAddress on a worker thread. A SQLException is only logged, and
     * MSG_UNBIND_END is still sent so the screen closes.
     */
    private void doUnRegisterDevice() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteDevDao ormliteDevDao = new OrmliteDevDao();
                    ormliteDevDao.deleteDeviceForAddress(nowAddress);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_UNBIND_END);
            }
        }).start();
    }

    /**
     * The dialog is built once, and its window content is replaced after the first show().
     * text_edit is therefore assigned inside the first branch before the clearing at the end of
     * this method.
     */
    private void showSetNameDialog() {

        if (setNameDialog == null){
            setNameDialog = new AlertDialog.Builder(this).create();

            // This EditText is only the initial view. The window_edit_device_name layout set after
            // show() replaces it, and text_edit refers to the field in that layout.
            EditText editText = new EditText(EasyActivity.this);
            setNameDialog.setView(editText);
            setNameDialog.setCanceledOnTouchOutside(false);

            // Set before the first show(), which reads it, so the keyboard opens then too.
            setNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    InputMethodManager imm;
                    // 显示软键盘
                    if ((imm = (InputMethodManager) EasyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)) != null && imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
            setNameDialog.show();

            Window window = setNameDialog.getWindow();
            window.setContentView(R.layout.window_edit_device_name);
            window.setBackgroundDrawableResource(R.color.transparent);
            // 设置显示动画
            window.setWindowAnimations(R.style.dialogstyle);
            //窗口中的控件
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            ib_username_del = window.findViewById(R.id.ib_username_del);
            btn_enter = window.findViewById(R.id.btn_enter);
            text_edit = window.findViewById(R.id.text_edit);

            text_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The confirm and clear buttons follow whether the field is empty, so they are
                    // disabled or hidden for a blank field.
                    if (editable.length() >0 ){
                        btn_enter.setEnabled(true);
                        ib_username_del.setVisibility(View.VISIBLE);
                    }else {
                        btn_enter.setEnabled(false);
                        ib_username_del.setVisibility(View.GONE);
                    }
                }
            });

            ib_username_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    text_edit.setText("");
                }
            });
            // Whitespace enables the button, but the trimmed name is checked again here, so "   "
            // is rejected with a hint before any database work.
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String newName = text_edit.getText().toString().trim();
                    if (ScaleUtil.isStringEmpty(newName)){
                        ToastUtils.showTextToast(getString(R.string.hint_new_dev_name));
                        return;
                    }
                    InputMethodManager imm;
                    if ((imm = (InputMethodManager) EasyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
                        // 强制关闭软键盘
                        imm.hideSoftInputFromWindow(EasyActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    }
                    showLoading();
                    doChanageName(newName);
                }
            });

            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setNameDialog.dismiss();
                }
            });

            // Hides the keyboard however the dialog is closed: cancel, success or failure.
            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm;
                    if ((imm = (InputMethodManager) EasyActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
                        // 强制关闭软键盘
                        imm.hideSoftInputFromWindow(EasyActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        }else {
            setNameDialog.show();
        }
        // Clears the field each time the dialog opens. The text watcher then disables confirm and
        // hides the clear button until something is typed.
        text_edit.setText("");
    }

    /**
     * Updates the stored name for nowAddress on a worker thread and reports either MSG_SET_NAME or
     * MSG_SET_NAME_FAIL with the result code.
     */
    private void doChanageName(String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -2 stays as the result when the DAO constructor or the update throws, so the
                // failure message still carries a code.
                int result = -2;
                try {
                    OrmliteDevDao ormliteDevDao = new OrmliteDevDao();
                    result = ormliteDevDao.updateDeviceForAddress(nowAddress,name);
                    // Only a result of 0 counts as success. nowName is updated here on the worker
                    // thread before the message is posted, so toSetName reads the new value.
                    if (result == 0)
                    {
                        nowName = "\u0412\u0421\u041a-\u0412\u0414-" +  name;
                        mHandler.sendEmptyMessage(MSG_SET_NAME);
                        return;
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Any non-zero result, and any exception path, falls through to here with the code
                // in arg1 for toSetNameFail.
                Message msg = new Message();
                msg.what = MSG_SET_NAME_FAIL;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }


}
