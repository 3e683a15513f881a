/*
 * Shows a full-screen dimmed menu with two clickable rows that both report to one click listener
 * from the caller, which tells them apart by view id. The rows do not close the popup themselves,
 * so the caller's listener has to dismiss it. Touches that reach the root view dismiss it.
 */
package com.zh.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zh.bt.scale.R;

/**
 * 添加设备弹出菜单
 */
public class DeviceAddPopupWindow extends PopupWindow {

	public DeviceAddPopupWindow(final Activity context,
								View.OnClickListener onClickListener) {
		LayoutInflater inflater = context.getLayoutInflater();
		View view = inflater.inflate(R.layout.popupwindow_device_add, null);
		RelativeLayout smartDevLayout = (RelativeLayout) view
				.findViewById(R.id.rel_smartdev);
		RelativeLayout bluePrintLayout = (RelativeLayout) view
				.findViewById(R.id.rel_BulePrint);
		smartDevLayout.setOnClickListener(onClickListener);
		bluePrintLayout.setOnClickListener(onClickListener);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Translucent black fills the MATCH_PARENT window and dims the screen behind the menu.
		setBackgroundDrawable(new ColorDrawable(0x60000000));

		// Only touches that no child consumes reach this listener, so tapping outside the two rows
		// closes the popup. Returning true consumes the event.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}

}
