/*
 * Base for fragments: onCreate calls init before any view exists, onCreateView inflates
 * getLayoutId and hands the new root to initView, and onDestroy calls doDestroy. The loading
 * methods forward to the host's shared dialog when the host is a BaseActivity and do nothing
 * otherwise.
 */
package com.zh.bt.scale.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No view exists yet at this point, so init must not touch widgets; that work belongs in
        // initView.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(getLayoutId(), container, false);
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 获取布局资源
     */
    protected abstract  int getLayoutId();

    /**
     * 初始化布局控件
     */
    protected abstract void initView(View v);

    /**
     * 初始化数据
     */
    protected abstract void init();

    /**
     * 各自处理关闭页面时，清除相关静态变量或类...
     */
    protected abstract void doDestroy();


    public void showLoading(){
        // Also false while the fragment is detached, since getActivity is then null, so the call
        // is skipped.
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).showLoading();
        }
    }

    public void hideLoading(){
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).hideLoading();
        }
    }

    public void setLoadingDialogMessage(String msg){
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).setLoadingDialogMessage(msg);
        }
    }

    /**
     * Returns the host activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext(){
        return getActivity();
    }
}
