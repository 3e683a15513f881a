/*
 * Base for the app's screens: onCreate sets the subclass layout, tints the status bar, registers
 * the activity with ActivityManager, builds one LoadingDialog and then calls init, while onDestroy
 * dismisses that dialog, unregisters the activity and calls doDestroy. Subclasses supply the three
 * abstract hooks, and showLoading, setLoadingDialogMessage and hideLoading all drive the same
 * dialog, which BaseFragment also reaches through its host.
 */
package com.zh.bt.scale.common.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.ActivityManager;
import com.zh.bt.scale.widget.LoadingDialog;
import com.zh.bt.scale.widget.uitls.StatusBarUtils;

/**
 * @Description 基础类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init, so subclasses can look up their views in init.
        setContentView(getLayoutId());

        StatusBarUtils.compat(this,R.color.status);
        ActivityManager.getAppManager().addActivity(this);
        // Created before init, so init may already call showLoading.
        loadingDialog=new LoadingDialog(this);
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null) {
            loadingDialog.dismiss();
        }
        ActivityManager.getAppManager().finishActivity(this);
        doDestroy();
    }

    /**
     * @Description 获取布局资源
     */
    protected abstract  int getLayoutId();


    /**
     * @Description 初始化数据
     */
    protected abstract void init();

    /**
     * @Description 各自处理关闭页面时，清除相关静态变量或类...
     */
    protected abstract void doDestroy();

    /**
     * 获取上下文
     */
    public Context getContext(){
        return this;
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void setLoadingDialogMessage(String msg) {
        loadingDialog.setMessage(msg);
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }
}
