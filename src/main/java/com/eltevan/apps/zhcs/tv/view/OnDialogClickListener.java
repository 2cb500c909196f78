/*
 * Declares two no-argument callbacks, onConfirm and onCancel, for an implementer to receive.
 */
package com.eltevan.apps.zhcs.tv.view;

public interface OnDialogClickListener {
	void onConfirm();

	void onCancel();
}
