/*
 * Colours the window's status bar from a colour resource.
 */
package com.zh.bt.scale.widget.uitls;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏着色
 */
public class StatusBarUtils {

    /**
     * @param colorRes 状态栏颜色资源
     */
    public static void compat(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // Translucent status must be off and system bar backgrounds drawn by the window, or the
        // colour set next is not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
