/*
 * Handler that holds its owner only through a WeakReference, so getSolid returns null once the
 * owner is collected and subclasses must check for that.
 */
package com.zh.bt.scale.common.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 通用handel 防止内存泄露
 */
public class BaseHandler<T> extends Handler {

    private WeakReference<T> weakReference;


    protected T getSolid() {
        return weakReference.get();
    }

    public BaseHandler(T referent) {
        weakReference=new WeakReference<>(referent);

    }
}
