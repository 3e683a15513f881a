/*
 * Only passes both constructors on to FragmentTabHost and overrides nothing, so it behaves as that
 * class; TabNavigator takes this type.
 */
package com.zh.bt.scale.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * 底部导航的 FragmentTabHost
 */
public class InterceptedFragmentTabHost extends FragmentTabHost {

    public InterceptedFragmentTabHost(Context context) {
        super(context);
    }

    public InterceptedFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
