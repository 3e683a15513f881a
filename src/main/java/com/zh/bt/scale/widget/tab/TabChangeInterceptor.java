/*
 * Lets a tab switcher check, by name, whether a tab change may proceed.
 */
package com.zh.bt.scale.widget.tab;

/**
 * 界面变换拦截处理
 */

public interface TabChangeInterceptor {
    boolean canTab(String name);
    void onTabIntercepted(String name);
}
