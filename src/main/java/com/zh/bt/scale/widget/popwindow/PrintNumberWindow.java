/*
 * A popup as wide as the screen and as tall as its content offers three text options. The window
 * handles their clicks itself, forwards each one to the matching method of the caller's
 * IWindowOnClickListener, and then dismisses itself.
 */
package com.zh.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.bt.scale.R;

public class PrintNumberWindow extends PopupWindow implements View.OnClickListener {

    public interface IWindowOnClickListener {
        void onOther();

        void onSpace();

        void onDivie();
    }

    /**
     * Set once by the constructor and never checked for null, so a listener must be supplied
     * before any option is tapped.
     */
    private IWindowOnClickListener mListener;

    public PrintNumberWindow(final Activity context, IWindowOnClickListener listener) {
        this.mListener = listener;
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.window_print_number, null);
        TextView textOther = (TextView) view.findViewById(R.id.text_other);
        TextView textSpace = (TextView) view.findViewById(R.id.text_space);
        TextView textDivie = (TextView) view.findViewById(R.id.text_divie);
        textOther.setOnClickListener(this);
        textSpace.setOnClickListener(this);
        textDivie.setOnClickListener(this);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so the window is still showing while the caller
        // reacts. The default branch covers any view other than the three registered here.
        switch (v.getId()) {
            case R.id.text_other:
                mListener.onOther();
                dismiss();
                break;
            case R.id.text_space:
                mListener.onSpace();
                dismiss();
                break;
            case R.id.text_divie:
                mListener.onDivie();
                dismiss();
                break;
            default:
                break;
        }
    }
}
