/*
 * Shows error dialogs for a given context. One error code opens a network-fault dialog that offers
 * to open network settings, and every other code goes through a Handler to a general error dialog.
 * showErrorDialog stores the code, close flag and user type in fields that the Handler reads
 * later, so those fields are state shared between the call and the message.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.eltevan.apps.zhcs.tv.view.DravaZoErrorDialog;
import com.eltevan.apps.zhcs.tv.view.DravaZoNetFaultDialog;
import com.eltevan.apps.zhcs.tv.view.OnDialogClickListener;

/**
 * Description : 错误弹框工具类
 */

public class ErrorDialogUtil {

    private static final int SET_ERROR_MESSAGE = 10000;
    public static final String ERROR_VERIFI = "验证码获取失败";
    public static final String ERROR_TOKEN = "用户token获取失败";


    protected DravaZoNetFaultDialog deviceCheckFailedDialog = null;
    private String errorCode = "";
    private boolean isCloseActivity = false;
    private Context mContext;
    private DravaZoErrorDialog dialog = null;
    private int userType = 1;

    public ErrorDialogUtil(Context context) {
        mContext = context;
    }

    public void showErrorDialog(String code, boolean isClearRequest, int type) {
        errorCode = code;
        userType = type;
        isCloseActivity = isClearRequest;
        // E0000599 takes the network-fault path and is shown at once on the calling thread; all
        // other codes wait for the Handler.
        if (errorCode.equals("E0000599")) {
            showDialogAboutDeviceCheckFailed();
        } else {
            mHandler.sendEmptyMessage(SET_ERROR_MESSAGE);
        }
    }

    /**
     * A Handler made with no arguments binds to the Looper of the thread that constructs it. This
     * object must therefore be created on a thread that has a Looper, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_ERROR_MESSAGE:
                    // A new dialog is built only when none is showing. If one is already up, a
                    // later call still changes the fields, but the visible dialog keeps its old
                    // text.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DravaZoErrorDialog(mContext, errorCode, isCloseActivity, userType);
                    }
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Description : 展示网络连接异常的对话框
     */
    protected void showDialogAboutDeviceCheckFailed() {
        deviceCheckFailedDialog = new DravaZoNetFaultDialog(mContext, new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                try {
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.dravazo.domybox.ACTION_SETTING_NET");
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mContext.startActivity(mIntent);
                    // If no activity handles the action, startActivity throws and the catch prints
                    // the error. dismiss is then skipped, so the dialog stays open.
                    deviceCheckFailedDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                deviceCheckFailedDialog.dismiss();
            }
        });
        deviceCheckFailedDialog.setTitleContent("亲，您的网络连接异常。");
        deviceCheckFailedDialog.setButtonsText("设置网络", "取消");
        deviceCheckFailedDialog.show();
    }
}
