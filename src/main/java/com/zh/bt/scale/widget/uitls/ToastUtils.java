/*
 * Shows short messages through one shared Toast that is created on first use and then reused, with
 * new text for each call. showToast also centres it and cancels it after a caller-chosen delay.
 */
package com.zh.bt.scale.widget.uitls;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.zh.bt.scale.application.ScaleApplication;

public class ToastUtils {
    private static boolean isShow = true;
    private static Toast toast;
    /**
     * Handler() binds to the looper of the thread that first loads this class, and hideRunnable
     * runs there.
     */
    private static Handler mHandler = new Handler();
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void showTextToast(Context context, String text) {
        if(!isShow){
            return;
        }
        // Once the shared toast exists only its text changes, so a duration passed on a later call
        // has no effect.
        if(toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showTextToast(String text) {
        if(!isShow){
            return;
        }
        if(toast == null) {
            toast = Toast.makeText(ScaleApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
    public static void showTextToast(String text,int duration) {
        if(!isShow){
            return;
        }
        if(toast == null) {
            toast = Toast.makeText(ScaleApplication.getInstance(), text, duration);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showToast(String text, int delay) {
        // Drops any pending hide, so only the delay of the latest call counts.
        mHandler.removeCallbacks(hideRunnable);

        if(toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(ScaleApplication.getInstance(), text, Toast.LENGTH_LONG);
        }

        mHandler.postDelayed(hideRunnable, delay);
        // Gravity stays on the shared toast, so later showTextToast calls also appear centred.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
