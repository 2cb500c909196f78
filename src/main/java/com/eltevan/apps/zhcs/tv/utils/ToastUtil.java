/*
 * Shows toasts through one shared Toast, so a new message replaces the text and duration of the
 * current one instead of queueing another; the Toast keeps the context from the first call.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast mToast;

	public static void showToast(Context context, String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	public static void showToast(Context context, String text, int time) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, time);
		} else {
			mToast.setText(text);
			mToast.setDuration(time);
		}
		mToast.show();
	}

}
