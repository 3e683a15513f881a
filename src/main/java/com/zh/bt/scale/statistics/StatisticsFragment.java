/*
 * Lists the devices that have orders within a chosen time window and lets the user change that
 * window. init sets the window to today and sets the header title, and onResume shows the loading
 * panel and calls getData. getData queries OrmliteOrderDao on a new thread and posts a success or
 * failure Message to StatisticsHandler, which calls toGetDetailSucceed or toGetDetailFail to
 * switch between the result, empty and loading panels. Tapping the header opens
 * StatisticsTimePopwindow, whose two choices open CustomTimePopwindow in single-day or range mode.
 * Its callbacks rewrite startTime, endTime and the title, then query again. Tapping a row opens
 * StatisticsActivity with the title, the device id and the current bounds.
 */
package com.zh.bt.scale.statistics;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseFragment;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.common.utils.TimeUlit;
import com.zh.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.zh.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.zh.bt.scale.widget.adapter.DeviceOrderAdapter;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends BaseFragment {
    private static final String TAG = "StatisticsFragment";
    /**
     * Message codes the worker thread in getData sends to StatisticsHandler.
     */
    private static final int MSG_GET_DETAIL_SUCCEED = 2901;
    private static final int MSG_GET_DETAIL_FAIL = 2902;

    /**
     * Results, empty and loading panels; the code keeps the loading panel apart from the other two
     * while a query runs.
     */
    private LinearLayout lay_have,lay_nothave,lay_waiting;
    private TextView text_statis_time;
    /**
     * Device ids shown in the list. The adapter holds this same list object, so it is changed in
     * place and the adapter is notified, never replaced.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private DeviceOrderAdapter orderAdapter;
    /**
     * Query bounds in epoch milliseconds. They are read by the worker thread when it runs and
     * passed to StatisticsActivity on a row tap.
     */
    private long startTime,endTime;

    private AnimationDrawable animationDrawable;
    private StatisticsTimePopwindow statisticsTimePopwindow;
    private CustomTimePopwindow customTimePopwindow;
    /**
     * Header text: one date, or "start-end" for a range of different days.
     */
    private String oldtitel ;
    private StatisticsHandler mHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_statistics;
    }

    @Override
    protected void init() {
        initData();
        // setUpViews puts this title into text_statis_time. It starts as today's date in
        // ScaleConstants.DATE_FORMAT, the same pattern the single-day picker uses.
        oldtitel= TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),ScaleConstants.DATE_FORMAT);
        mHandler = new StatisticsHandler(this);
    }

    @Override
    protected void initView(View root) {
        setUpViews(root);
    }

    @Override
    protected void doDestroy() {}

    @Override
    public void onResume() {
        super.onResume();
        isclose = false;
        lay_waiting.setVisibility(View.VISIBLE);
        lay_have.setVisibility(View.GONE);
        animationDrawable.start();
        getData();
    }

    /**
     * Set by onPause. Both result handlers return early while it is true, so a query that finishes
     * after the pause leaves the views untouched, and the next onResume queries again.
     */
    private boolean isclose;
    @Override
    public void onPause() {
        super.onPause();
        isclose = true;
    }

    /**
     * Sets the bounds to the start and end of the current day through TimeUlit. If parsing fails,
     * the fields keep their previous values, which are zero on the first call.
     */
    public void initData() {
        long time = System.currentTimeMillis();
        try {
            endTime = TimeUlit.getDateEndTime(time);
            startTime = TimeUlit.getDateStartTime(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setUpViews(View root) {
        lay_nothave = (LinearLayout) root.findViewById(R.id.lay_nothave);
        lay_have= (LinearLayout) root.findViewById(R.id.lay_have);
        lay_waiting= (LinearLayout) root.findViewById(R.id.lay_waiting);
        text_statis_time = (TextView) root.findViewById(R.id.text_statis_time);

        ImageView imageView = (ImageView) root.findViewById(R.id.animationIV);
        imageView.setImageResource(R.drawable.anim_list);
        // The cast holds only because anim_list inflates to an AnimationDrawable.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();

        ListView recycler_view = (ListView) root.findViewById(R.id.recycler_view);
        orderAdapter = new DeviceOrderAdapter(mList,getActivity());
        recycler_view.setAdapter(orderAdapter);
        orderAdapter.setListener(new DeviceOrderAdapter.IonItemOnClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes mList, which backs the adapter's rows; the title is whatever the
                // header currently shows.
                String deviceOnlyId = mList.get(pos);
                String title = text_statis_time.getText().toString();
                // StatisticsActivity.getLaunchIntent takes the end bound before the start bound.
                startActivity(StatisticsActivity.getLaunchIntent(getActivity(),title,deviceOnlyId,endTime,startTime));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        statisticsTimePopwindow = new StatisticsTimePopwindow(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_day opens CustomTimePopwindow with showDateView(true) for one day, and
                // tv_other with showDateView(false) for a range. Both dismiss the chooser first.
                switch (v.getId()) {
                    case R.id.tv_day:
                        statisticsTimePopwindow.dismiss();
                        customTimePopwindow.showDateView(true);
                        customTimePopwindow.clearView();
                        customTimePopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.tv_other:
                        statisticsTimePopwindow.dismiss();
                        customTimePopwindow.clearView();
                        customTimePopwindow.showDateView(false);
                        customTimePopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        break;
                }
            }
        });
        // It is assigned after the chooser's listener is created, but that listener runs only on a
        // click, by which time this field is set.
        customTimePopwindow = new CustomTimePopwindow(getActivity());
        customTimePopwindow.setSelectTime(new CustomTimePopwindow.ISelectTime() {
            @Override
            public void onCustomSelectTime(String timeAfter, String timeBefore) {
                lay_waiting.setVisibility(View.VISIBLE);
                lay_have.setVisibility(View.GONE);
                animationDrawable.start();
                try {
                    if(ScaleUtil.isZh(getActivity())){
                        endTime =  TimeUlit.dateStrToTimeMillis(timeBefore+" 23:59:59", "yyyy.MM.dd hh:mm:ss");
                        startTime =  TimeUlit.dateStrToTimeMillis(timeAfter+" 00:00:01", "yyyy.MM.dd hh:mm:ss");
                    }else{
                        endTime =  TimeUlit.dateStrToTimeMillis(timeBefore+" 23:59:59", "dd.MM.yyyy hh:mm:ss");
                        startTime =  TimeUlit.dateStrToTimeMillis(timeAfter+" 00:00:01", "dd.MM.yyyy hh:mm:ss");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // With equal start and end strings the title collapses to the single date instead
                // of "d-d".
                oldtitel = timeAfter+"-"+timeBefore;
                if(timeAfter.equals(timeBefore)){
                    oldtitel = timeAfter;
                }
                text_statis_time.setText(oldtitel);
                getData();
            }

            @Override
            public void onCustomSelectTime(long time) {
                lay_waiting.setVisibility(View.VISIBLE);
                lay_have.setVisibility(View.GONE);
                animationDrawable.start();
                // Single-day callback: the picked millis are formatted with DATE_FORMAT and then
                // parsed back with a time suffix, which gives that day's 00:00:01 and 23:59:59
                // bounds.
                String title = TimeUlit.timeMillisToDateStr(time,ScaleConstants.DATE_FORMAT);
                String formate = ScaleConstants.DATE_FORMAT+" hh:mm:ss";
                try {
                    endTime =  TimeUlit.dateStrToTimeMillis(title+" 23:59:59", formate);
                    startTime =  TimeUlit.dateStrToTimeMillis(title+" 00:00:01", formate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                oldtitel = title;
                text_statis_time.setText(oldtitel);
                getData();
            }
        });
        LinearLayout rel_titile = (LinearLayout) root.findViewById(R.id.rel_titile);
        rel_titile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title opens the day/other chooser.
                statisticsTimePopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        text_statis_time.setText(oldtitel);
    }

    private void getData() {
        // A new thread is started on every call; the database query stays off the main thread, and
        // results return only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<OrmliteOrder> periods = new OrmliteOrderDao().groupShowDevice(startTime, endTime);
                    List<String> dbList = new ArrayList<>();
                    // A null or empty result still produces an empty list and is reported as
                    // success, which shows the empty panel.
                    if(periods != null && periods.size() > 0) {
                        for (OrmliteOrder ormliteOrder : periods) {
                            dbList.add(ormliteOrder.getId());
                        }
                    }
                    Message msg = new Message();
                    msg.what =MSG_GET_DETAIL_SUCCEED;
                    msg.obj =dbList;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                }
            }
        }).start();
    }

    private void toGetDetailSucceed( List<String> list){
        // The list is cleared and refilled only while the fragment is not paused. Example: two ids
        // give lay_have visible, and zero ids give lay_nothave visible.
        if(isclose)return;
        mList.clear();
        if(list!=null&&list.size()>0){
            mList.addAll(list);
        }
        orderAdapter.notifyDataSetChanged();
        lay_waiting.setVisibility(View.GONE);
        animationDrawable.stop();
        if(mList.size()>0){
            lay_have.setVisibility(View.VISIBLE);
            lay_nothave.setVisibility(View.GONE);
        }else{
            lay_have.setVisibility(View.GONE);
            lay_nothave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On failure it shows a toast and the empty panel, and leaves mList and the adapter as they
     * were.
     */
    private void toGetDetailFail(){
        if(isclose)return;
        ToastUtils.showTextToast(getString(R.string.read_database_faile));
        lay_waiting.setVisibility(View.GONE);
        animationDrawable.stop();
        lay_have.setVisibility(View.GONE);
        lay_nothave.setVisibility(View.VISIBLE);
    }
    static class StatisticsHandler extends BaseHandler<StatisticsFragment>{
        private StatisticsHandler(StatisticsFragment center) {
            super(center);
        }
        @Override
        public void handleMessage(Message msg) {
            // When getSolid returns null the message is dropped.
            StatisticsFragment fra = getSolid();
            if(fra == null){
                return;
            }
            switch (msg.what){
                case MSG_GET_DETAIL_SUCCEED:
                    // The unchecked cast holds because getData is the only sender of this code,
                    // and it always attaches a List<String>.
                    fra.toGetDetailSucceed((List<String>) msg.obj);
                    break;
                case MSG_GET_DETAIL_FAIL:
                    fra.toGetDetailFail();
                    break;
            }
        }
    }
}
