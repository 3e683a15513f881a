/*
 * Collects four names in editable fields. Once all four are filled, it stores them in SPHelper
 * under fixed keys, tells the caller through ISetListener.onEnd and closes. initView reads the
 * same keys back to prefill the fields, so call it before showing to display the saved values.
 * ShowPopupWindow reads these keys too, so renaming one breaks both. Touches outside the fields
 * dismiss without saving.
 */
package com.zh.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.utils.SPHelper;
import com.zh.bt.scale.widget.uitls.ToastUtils;

/**
 * 设置名称、发货人、收货人、过磅员的弹出窗口
 */
public class SetPopupWindow extends PopupWindow {

		/**
		 * The field views are looked up once in the constructor and shared by the save handler and
		 * initView.
		 */
		private ISetListener mListener;
		private Activity mActivity;
		private EditText edit_name;
		private EditText edit_sender;
		private EditText edit_recipient;
		private EditText edit_weigher;
	public SetPopupWindow(final Activity context, ISetListener listener ) {
		mListener = listener;
		mActivity = context;
		LayoutInflater inflater = context.getLayoutInflater();
		View view = inflater.inflate(R.layout.popupwindow_set, null);
		LinearLayout lay_save = (LinearLayout) view.findViewById(R.id.lay_save);
		edit_name = (EditText) view.findViewById(R.id.edit_name);
		edit_sender = (EditText) view.findViewById(R.id.edit_sender);
		edit_recipient = (EditText) view.findViewById(R.id.edit_recipient);
		edit_weigher = (EditText) view.findViewById(R.id.edit_weigher);
		lay_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in field order and stop at the first empty field, which gets its own
				// toast; nothing is saved until all four pass. isEmpty only tests length, so a
				// field holding just a space counts as filled.
				if (TextUtils.isEmpty(edit_name.getText())){
					ToastUtils.showTextToast(mActivity.getString(R.string.error_pop_set_name));
				} else if (TextUtils.isEmpty(edit_sender.getText())){
					ToastUtils.showTextToast(mActivity.getString(R.string.error_pop_set_sender));
				} else if (TextUtils.isEmpty(edit_recipient.getText())){
					ToastUtils.showTextToast(mActivity.getString(R.string.error_pop_set_recipient));
				} else if (TextUtils.isEmpty(edit_weigher.getText())){
					ToastUtils.showTextToast(mActivity.getString(R.string.error_pop_set_weigher));
				} else {
					SPHelper.put(mActivity,"popSetName",edit_name.getText().toString());
					SPHelper.put(mActivity,"popSetSender",edit_sender.getText().toString());
					SPHelper.put(mActivity,"popSetRecipient",edit_recipient.getText().toString());
					SPHelper.put(mActivity,"popSetWeigher",edit_weigher.getText().toString());
					// onEnd fires only on a successful save, after all four puts and before
					// dismiss.
					mListener.onEnd();
					dismiss();
				}
			}
		});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focus lets the EditTexts inside the popup receive keyboard input.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x60000000));

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	public void initView(){
		String PopName = (String) SPHelper.get(mActivity, "popSetName", null);
		String PopSender= (String) SPHelper.get(mActivity, "popSetSender", null);
		String PopRecipient= (String) SPHelper.get(mActivity, "popSetRecipient", null);
		String PopWeigher= (String) SPHelper.get(mActivity, "popSetWeigher", null);
		edit_name.setText(PopName);
		edit_sender.setText(PopSender);
		edit_recipient.setText(PopRecipient);
		edit_weigher.setText(PopWeigher);
	}

	public interface ISetListener {
		void onEnd();
	}
}
