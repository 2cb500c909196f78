/*
 * Shows one screen by inflating a single layout when created, and keeps no state of its own.
 */
package com.dravazo.error;

import android.app.Activity;
import android.os.Bundle;

import com.eltevan.apps.zhcs.tv.R;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changsha_police);
	}
	
}
