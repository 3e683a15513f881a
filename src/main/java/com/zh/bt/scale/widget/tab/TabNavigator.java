/*
 * Builds the bottom tabs in one pass over the tag array, asking the content for each tab's view
 * and arguments by index.
 */
package com.zh.bt.scale.widget.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.FragmentManager;

/**
 * 底部导航：按 TabNavigatorContent 提供的标签、视图、Fragment 和参数建立每个 tab
 */
public class TabNavigator {

    /**
     * Every tag's index also picks its view, fragment class and arguments.
     */
    public void setup(Activity activity, InterceptedFragmentTabHost tabHost, TabNavigatorContent content,
                      FragmentManager fragmentManager, int containerId) {
        // FragmentTabHost must be set up with its fragment manager and container before any
        // addTab, and the classes array needs at least as many entries as tags.
        tabHost.setup(activity, fragmentManager, containerId);
        String[] tags = content.getTabTags();
        Class[] classes = content.getFragmentClasses();
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tags[i]).setIndicator(content.getTabView(i));
            tabHost.addTab(tabSpec, classes[i], content.getArgs(i));
        }
    }

    public interface TabNavigatorContent {
        View getTabView(int position);

        Class[] getFragmentClasses();

        String[] getTabTags();

        Bundle getArgs(int index);
    }
}
