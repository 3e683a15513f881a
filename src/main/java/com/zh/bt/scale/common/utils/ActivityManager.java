/*
 * Keeps a process-wide stack of open activities behind one eagerly created singleton; BaseActivity
 * pushes itself in onCreate and removes itself in onDestroy. The stack is built by the first
 * addActivity, so currentActivity and the finishActivity overloads need at least one earlier add,
 * while getActivity, finishAllActivity and getActivitySize treat a null stack as empty.
 */
package com.zh.bt.scale.common.utils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Stack;

/**
 * Activity 管理类
 */
public final class ActivityManager {

    private static Stack<AppCompatActivity> activityStack;
    private static ActivityManager instance = new ActivityManager();


    public static ActivityManager getAppManager() {
        return instance;
    }


    /**
     * 添加Activity到堆栈
     */
    public void addActivity(AppCompatActivity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public AppCompatActivity currentActivity() {
        // Throws NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        AppCompatActivity activity = activityStack.lastElement();
        finishActivity(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(AppCompatActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        AppCompatActivity target = null;
        // Scans from the bottom, so with several instances of cls the oldest is finished;
        // getActivity instead returns the newest.
        for (AppCompatActivity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                target = activity;
                break;
            }
        }
        if (target != null) finishActivity(target);
    }


    //根据指定的类名获取Activity
    public AppCompatActivity getActivity(Class<?> cls) {
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack == null) return;
        // Finishes by index without removing anything, then clears once, so the indices stay valid
        // for the whole loop.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用程序
     */
    public void appExit() {
        finishAllActivity();
        // Ends the process right after the finish requests; status 0 reports a normal exit.
        System.exit(0);
    }

    public int getActivitySize(){
        if(activityStack==null) return 0;
        return activityStack.size();
    }

}
