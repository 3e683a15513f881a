/*
 * Hosts the app's two bottom tabs and runs app-wide startup and shutdown. init builds the tab
 * titles from string resources and passes this activity to TabNavigator as the source of tab
 * views, fragment classes and tags. It then registers the ORMLite database and starts the
 * device-connection listener. Tab labels are recoloured on each tab change by matching the tab id
 * against tabTags. Pressing back twice within two seconds closes the database and device service,
 * then queues a message whose handler asks ActivityManager to exit the app; destroying the
 * activity runs the same cleanup.
 */
package com.zh.bt.scale.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zh.bt.scale.R;
import com.zh.bt.scale.collect.CollectFragment;
import com.zh.bt.scale.common.base.BaseActivity;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.utils.ActivityManager;
import com.zh.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.zh.bt.scale.servies.DevicesConnectUtls;
import com.zh.bt.scale.statistics.StatisticsFragment;
import com.zh.bt.scale.widget.tab.InterceptedFragmentTabHost;
import com.zh.bt.scale.widget.tab.TabNavigator;
import com.zh.bt.scale.widget.uitls.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TabNavigator.TabNavigatorContent {
    /**
     * Titles read from string resources; each one is also the tab id that onTabChanged compares
     * against, so a shared title would colour both tabs.
     */
    private String[] tabTags = null;
    private int[] images;
    /**
     * Label views in the order getTabView was called for them; onTabChanged assumes the view at
     * index i belongs to the tab tagged tabTags[i].
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Time in ms of the last back press that only showed the hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long exitTime;
    private MainHandler mHandler;
    private static final int MSG_EXIT = 2001;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // images, titles and getFragmentClasses pair up by index: position 0 uses tab_collect,
        // main_bottom_dev and CollectFragment.
        images = new int[]{R.drawable.tab_collect, R.drawable.tab_device};
        int[] tabtitleids = new int[]{R.string.main_bottom_dev, R.string.main_bottom_statistics};
        // tabTags is filled before the TabNavigator is set up, because getTabTags and getTabView,
        // the callbacks handed to it, read this array.
        if (tabTags == null) {
            tabTags = new String[tabtitleids.length];
            for (int i = 0; i < tabtitleids.length; i++) {
                tabTags[i] = getString(tabtitleids[i]);
            }
        }
        // 设置屏幕恒亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler = new MainHandler(this);

        InterceptedFragmentTabHost mTabHost = (InterceptedFragmentTabHost) findViewById(android.R.id.tabhost);
        new TabNavigator().setup(this, mTabHost, this, getSupportFragmentManager(), R.id.real_tab_content);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                MainActivity.this.onTabChanged(tabId);
            }
        });
        mTabHost.setCurrentTab(0);
        // Called directly so the first tab's label is coloured even when setCurrentTab(0) does not
        // fire the listener, as when tab 0 is already current.
        onTabChanged(tabTags[0]);
        // 初始化数据库连接
        initDatabase();
        // 初始化设备连接监听
        DevicesConnectUtls.init(this);
    }

    private void initDatabase() {
        OrmliteDatabaseHandler.ormliteRegister(getContext(), "com.zh.bt.scale.db");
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
    protected void doDestroy() {
        logout();
    }

    @Override
    public View getTabView(int position) {
        View view = getLayoutInflater().inflate(R.layout.i_tab, null);
        ImageView img = (ImageView) view.findViewById(R.id.icon);
        TextView txt = (TextView) view.findViewById(R.id.text);
        img.setImageResource(images[position]);
        txt.setText(tabTags[position]);
        // Each call appends its label here, which is the only way onTabChanged reaches the labels
        // later.
        textViews.add(txt);
        return view;
    }

    @Override
    public Class[] getFragmentClasses() {
        Class[] classes = new Class[2];
        classes[0] = CollectFragment.class;
        classes[1] = StatisticsFragment.class;
        return classes;
    }

    @Override
    public String[] getTabTags() {
        return tabTags;
    }

    @Override
    public Bundle getArgs(int index) {
        // No tab fragment receives arguments.
        return null;
    }

    private void onTabChanged(String tabId) {
        // Walks the labels collected so far, giving the one whose tag equals tabId the status
        // colour and the rest tab_text; e.g. tabId equal to tabTags[1] colours label 1 and resets
        // label 0.
        int len = textViews.size();
        for (int i = 0; i < len; i++) {
            if (tabId.equals(tabTags[i])) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.status));
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.tab_text));
            }
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮
            exit();
            // super is skipped for back, so the press never triggers the default finish; exit()
            // alone decides what happens.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void logout() {
        // Null checks on both singletons let this run from exit and again from doDestroy without
        // touching an absent instance.
        if (OrmliteDatabaseHandler.getInstance() != null) {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }
        stopDevService();
    }

    public void exit() {
        // A press more than 2000 ms after the last hint only shows the hint again; e.g. hint at
        // 10000, press at 11500 gives 1500, which exits, while a press at 12500 gives 2500 and
        // shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtils.showTextToast(getString(R.string.exit_app));
        } else {
            // 退出时回收资源
            logout();
            // The exit is queued through the handler instead of called here, so appExit runs on a
            // later turn of the main loop, after logout has finished and this key event has
            // returned.
            mHandler.sendEmptyMessage(MSG_EXIT);
        }
    }

    private void stopDevService() {
        if (DevicesConnectUtls.getInstance() != null) {
            DevicesConnectUtls.getInstance().onClose();
        }
    }

    static class MainHandler extends BaseHandler<MainActivity> {
        private MainHandler(MainActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // When getSolid yields null there is no activity to act for, and the message is
            // dropped.
            MainActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_EXIT) {
                ActivityManager.getAppManager().appExit();
            }
        }
    }
}
