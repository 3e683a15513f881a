/*
 * Publishes the running application through a static getter. On startup it installs a default
 * crash handler rooted in the app's files directory, then initializes speech synthesis.
 */
package com.zh.bt.scale.application;

import android.app.Application;

import com.zh.bt.scale.common.utils.SpeechUtils;

/**
 * 应用全局唯一的一个实对象
 */
public class ScaleApplication extends Application {

    private static ScaleApplication instance;

    public static ScaleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only here, so getInstance returns null until onCreate has run.
        instance = this;
        //初始化异常捕捉工具
        SimpleUncaughtExceptionHandler exceptionHandler=new SimpleUncaughtExceptionHandler(this,getApplicationContext().getFilesDir().getAbsolutePath());
        exceptionHandler.upFileToSevice();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        //初始化语音合成
        SpeechUtils.getInstance(this);
    }
}
