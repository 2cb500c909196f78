/*
 * init stores the application context and not the one passed in, so a passed activity is not kept
 * alive by the static field.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.content.Context;

public class ContextProvider {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
