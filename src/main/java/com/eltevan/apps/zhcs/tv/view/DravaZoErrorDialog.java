/*
 * Builds a support dialog for one error code. onCreate fills its text views with the message
 * ClientErrorDataCenter gives for the code, the code itself, the wired interface's MAC and the
 * device serial. The close view dismisses the dialog. When isCloseActivity was true and the
 * context is an Activity, it also finishes that activity; with any other context, close only
 * dismisses.
 */
package com.eltevan.apps.zhcs.tv.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravazo.error.ClientErrorDataCenter;
import com.eltevan.apps.zhcs.tv.R;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Shows an error code's text with the code, the box's MAC and serial, and the service phone.
 */
public class DravaZoErrorDialog extends Dialog {

	private final Context mContext;
	private final String mErrorCode;
	private final boolean mIsCloseActivity;

	public DravaZoErrorDialog(Context context, String errorCode, boolean isCloseActivity, int userType) {
		super(context, R.style.AlphaTextDialog);
		mContext = context;
		mErrorCode = errorCode;
		// Read only by the close handler, and it finishes the activity only when this is true.
		mIsCloseActivity = isCloseActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_error_layout);
		((TextView) findViewById(R.id.tv_error_text))
				.setText(ClientErrorDataCenter.getInstance().getErrorContentByErrorCode(mErrorCode));
		((TextView) findViewById(R.id.tv_error_code_text))
				.setText(mContext.getString(R.string.dialog_error_code_text) + mErrorCode);
		((TextView) findViewById(R.id.tv_mac_text)).setText("MAC：" + getMac());
		((TextView) findViewById(R.id.tv_sn_text)).setText("SN：" + Build.SERIAL);
		((TextView) findViewById(R.id.tv_call_phone_text)).setText(R.string.dialog_error_call_phone_text);
		findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Dismiss comes first, so the dialog is gone before its activity finishes.
				if (mIsCloseActivity && mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			}
		});
	}

	/**
	 * The wired interface's hardware address, or an empty text when the box has none.
	 */
	private String getMac() {
		StringBuilder sb = new StringBuilder();
		try {
			// A device with no eth0 interface gets null here, the loop below adds nothing, and the
			// result is an empty text.
			NetworkInterface eth0 = NetworkInterface.getByName("eth0");
			byte[] mac = eth0 == null ? null : eth0.getHardwareAddress();
			for (int i = 0; mac != null && i < mac.length; i++) {
				// Each byte becomes two uppercase hex digits, with a colon before every byte after
				// the first, so six bytes give 17 characters such as 00:1A:2B:3C:4D:5E.
				sb.append(i > 0 ? ":" : "").append(String.format("%02X", mac[i]));
			}
		} catch (SocketException e) {
			// A SocketException is only printed; the text built so far, possibly empty, is
			// returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
