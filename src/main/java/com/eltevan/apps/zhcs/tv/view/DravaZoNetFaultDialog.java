/*
 * A two-button text dialog set up entirely in its constructor: the layout is set and the views are
 * found at once, so setTitleContent and setButtonsText work before show. The confirm and cancel
 * views only call the listener; closing the dialog is left to it.
 */
package com.eltevan.apps.zhcs.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.R;

/**
 * A titled dialog with a confirm and a cancel button that report to the listener.
 */
public class DravaZoNetFaultDialog extends Dialog {

	private final TextView tvContent;
	private final TextView tvConfirm;
	private final TextView tvCancel;

	/**
	 * listener is called without a null check on every click, so it must not be null.
	 */
	public DravaZoNetFaultDialog(Context context, final OnDialogClickListener listener) {
		super(context, R.style.AlphaTextDialog);
		setContentView(R.layout.dialog_text);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});
	}

	public void setTitleContent(String title) {
		tvContent.setText(title);
	}

	public void setButtonsText(String confirm, String cancel) {
		tvConfirm.setText(confirm);
		tvCancel.setText(cancel);
	}
}
