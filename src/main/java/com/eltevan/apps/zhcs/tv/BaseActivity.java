package com.eltevan.apps.zhcs.tv;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Screens post their results to handler from callbacks and worker threads; each message's what
 * code reaches processData on the main thread.
 */
public class BaseActivity extends Activity {

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			processData(msg.what);
		}
	};

	protected void processData(int msgWhat) {
	}
}
