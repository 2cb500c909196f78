/*
 * Shows the bus services screen by inflating its layout and nothing more.
 */
package com.eltevan.apps.zhcs.tv;

import android.app.Activity;
import android.os.Bundle;

public class ServicesBusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services_bus);
		
	}
	
}
