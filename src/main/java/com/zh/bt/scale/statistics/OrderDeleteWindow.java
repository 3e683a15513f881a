/*
 * A small popup with a single clear action. Tapping text_clean calls the listener's onDelete and
 * then closes the popup. A touch that the root view handles itself closes the popup without
 * calling the listener.
 */
package com.zh.bt.scale.statistics;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zh.bt.scale.R;

public class OrderDeleteWindow extends PopupWindow implements View.OnClickListener {

    private IOrderDeleteListener mListener;

    public OrderDeleteWindow(Activity context, IOrderDeleteListener listener) {
        this.mListener = listener;
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.window_order_delete, null);
        TextView text_clean = view.findViewById(R.id.text_clean);

        text_clean.setOnClickListener(this);


        setContentView(view);
        setWidth(RadioGroup.LayoutParams.WRAP_CONTENT);
        setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimTools);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Returning true consumes the touch. Touches reaching the root view close the window,
        // while taps on text_clean are still handled by its own click listener.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_clean) {
            // The listener comes from the constructor, and the popup is dismissed only after
            // onDelete returns.
            mListener.onDelete();
            dismiss();
        }
    }

    public interface IOrderDeleteListener {
        void onDelete();
    }

}
