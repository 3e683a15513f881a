/*
 * Shows the saved devices in a grid and opens the right screen for the item that is tapped. On
 * every resume, doGetData reads all stored devices from the OrmliteDev database on an io thread
 * and appends the paired Bluetooth printer from preferences when a name is stored. On the main
 * thread it then replaces the contents of datalist, which it shares with DeviceNewAdapter, and
 * switches between the empty layout and the filled layout. A receiver registered from onResume to
 * onPause, together with the static online flag, keeps the printer icon current. The add icon
 * opens DeviceAddPopupWindow, whose rows report their clicks back to onClick here.
 */
package com.zh.bt.scale.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseFragment;
import com.zh.bt.scale.common.bean.DevicesBean;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteDev;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteDevDao;
import com.zh.bt.scale.other.OtherActivity;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.widget.adapter.DeviceNewAdapter;
import com.zh.bt.scale.widget.popwindow.DeviceAddPopupWindow;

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
 * onItemClick positions index into datalist, the same list object that the adapter displays.
 */
public class CollectFragment extends BaseFragment implements View.OnClickListener, DeviceNewAdapter.IonItemOnClickListener {
    private ImageView img_collect_print;
    private LinearLayout lay_hava_device;

    private LinearLayout lay_nodevice;
    /**
     * The adapter holds this exact list object, so it is only cleared and refilled on the main
     * thread, followed by notifyDataSetChanged.
     */
    private List<DevicesBean> datalist = new ArrayList<>();
    private DeviceNewAdapter mDragAdapter;
    private DeviceAddPopupWindow deviceAddPopupWindow;

    @Override
    protected void initView(View view) {
        img_collect_print = (ImageView) view.findViewById(R.id.img_collect_print);
        lay_nodevice = (LinearLayout) view.findViewById(R.id.lay_nodevice);
        lay_hava_device = (LinearLayout) view.findViewById(R.id.lay_hava_device);
        LinearLayout btn_set = (LinearLayout) view.findViewById(R.id.btn_set);
        ImageView img_add = (ImageView) view.findViewById(R.id.img_add);
        btn_set.setOnClickListener(this);
        img_add.setOnClickListener(this);
        GridView mGridView = (GridView) view.findViewById(R.id.mGridView);
        mDragAdapter = new DeviceNewAdapter(datalist, getActivity());
        mDragAdapter.setListener(this);
        mGridView.setAdapter(mDragAdapter);
        // The popup takes this fragment as its click listener, which is why onClick also handles
        // the rel_BulePrint and rel_smartdev ids.
        deviceAddPopupWindow = new DeviceAddPopupWindow(getActivity(), this);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver and the data load are renewed on each resume, so a printer bound or removed
        // on another screen shows up on return.
        getActivity().registerReceiver(mReceiver, makeBroadcastFilter());
        doGetData();
        showDeviceStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void doDestroy() {

    }

    /**
     * 广播过滤
     */
    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS");
        return intentFilter;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("DevicesService.ACTION_PRINTF_ONLINE_STATUS")) {
                boolean isonline = intent.getBooleanExtra("online", false);
                // The orange icon marks the printer as online, matching the check in
                // showDeviceStatus.
                if (isonline) {
                    img_collect_print.setBackgroundResource(R.mipmap.collect_print_orange);
                } else {
                    img_collect_print.setBackgroundResource(R.mipmap.collect_print);

                }
            }
        }
    };

    private void test() {
        try {
            OrmliteDevDao dao=new OrmliteDevDao();
            OrmliteDev dev=new OrmliteDev();
            dev.setDevName("1111");
            dev.setDevType("btScale");
            dev.setDefName("1111");
            dev.setMacAddr("AA:BB:CC:11:22:31");
            dao.addDevice(dev);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set:
                startActivity(OtherActivity.getLaunchIntent(getActivity()));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.img_add:
                // The popup is centred on the screen; the offsets are zero.
                deviceAddPopupWindow.showAtLocation(v,
                        Gravity.CENTER, 0, 0);
                break;
            //蓝牙打印机适配
            case R.id.rel_BulePrint:
                // The popup is closed before the next activity starts, so it is not still showing
                // on return.
                deviceAddPopupWindow.dismiss();
                startActivity(PrintActivity.getLaunchIntent(getActivity()));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.rel_smartdev:
                deviceAddPopupWindow.dismiss();
                startActivity(DetailConnectActivity.getLaunchIntent(getActivity()));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }
    }

    private void doGetData() {

        Observable.create(new ObservableOnSubscribe<List<DevicesBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DevicesBean>> emitter) throws Exception {
                // This local list shadows the field, so the io thread never touches the list the
                // adapter is reading.
                List<DevicesBean> datalist = new ArrayList<>();
                OrmliteDevDao dao = new OrmliteDevDao();
                List<OrmliteDev> devlist = dao.queryAllDevices();
                if (devlist != null) {
                    for (OrmliteDev dev : devlist) {
                        DevicesBean bean = new DevicesBean();
                        bean.setAddress(dev.getMacAddr());
                        bean.setName(dev.getDevName());
                        bean.setType(dev.getDevType());
                        datalist.add(bean);
                    }
                }

                // The printer entry is appended after the database rows, so it is always last, and
                // its type "btprintf" is what onItemClick routes on.
                String name = (String) SPHelper.get(getActivity(), "bt_printf_name", null);
                if (!ScaleUtil.isStringEmpty(name)) {
                    DevicesBean printf = new DevicesBean();
                    // The address may be null if only the name key was stored.
                    printf.setAddress((String) SPHelper.get(getActivity(), "bt_printf_address", null));
                    printf.setName(name);
                    printf.setType("btprintf");
                    datalist.add(printf);
                }
                emitter.onNext(datalist);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<List<DevicesBean>>() {
                    @Override
                    public void accept(List<DevicesBean> list) throws Exception {
                        // A null or empty result leaves datalist empty, for example when there are
                        // no database rows and no stored printer name, which shows the no-device
                        // layout.
                        datalist.clear();
                        if (list != null && list.size() > 0) {
                            datalist.addAll(list);
                        }
                        if (datalist.size() > 0) {
                            lay_nodevice.setVisibility(View.GONE);
                            lay_hava_device.setVisibility(View.VISIBLE);
                        } else {
                            lay_nodevice.setVisibility(View.VISIBLE);
                            lay_hava_device.setVisibility(View.GONE);
                        }
                        // The adapter is notified only after the list and the layout visibility
                        // are both updated.
                        mDragAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed read, or a fragment that left its activity meanwhile, keeps
                        // the list as it was.
                        throwable.printStackTrace();
                    }
                });


    }

    /**
     * 蓝牙打印机的连接状态
     */
    private void showDeviceStatus() {
        // Uses the static flag at resume time; broadcasts received by mReceiver update the icon
        // after that.
        if (DevicesConnectUtls.isPrintfOnline) {
            img_collect_print.setBackgroundResource(R.mipmap.collect_print_orange);
        } else {
            img_collect_print.setBackgroundResource(R.mipmap.collect_print);

        }
    }

    @Override
    public void onItemClick(int position) {
        DevicesBean devicesBean = datalist.get(position);
        // Items of any type other than btScale or btprintf do nothing when tapped.
        switch (devicesBean.getType()) {
            case "btScale":
                // A scale item passes its stored address and name to EasyActivity, while the
                // printer screen reads its values from preferences instead.
                startActivity(EasyActivity.getLaunchIntent(getContext(), devicesBean.getAddress(), devicesBean.getName()));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "btprintf":
                startActivity(BulePrintDetailActivity.getLaunchIntent(getContext()));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }


}
