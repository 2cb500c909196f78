package com.eltevan.apps.zhcs.tv.utils;

import android.view.View;

public class ViewUtil {

	/**
	 * The view's x and y in its window.
	 */
	public static int[] getLocation(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}
}
