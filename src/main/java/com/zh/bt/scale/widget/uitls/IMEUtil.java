/*
 * Static helpers that show the soft keyboard for an EditText or hide it using a view's window
 * token.
 */
package com.zh.bt.scale.widget.uitls;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMEUtil {

    /**
     * 打开输入法键盘
     */
    public static void openIME(EditText edit, Context context){
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        // After showSoftInput, toggleSoftInput with SHOW_FORCED is called as well, so two requests
        // are made.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭输入法键盘
     */
    public static void closeIME(View v, Context context){
        InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and hiding is skipped then.
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
