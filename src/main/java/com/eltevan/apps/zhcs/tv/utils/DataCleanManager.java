package com.eltevan.apps.zhcs.tv.utils;

import android.text.TextUtils;

import java.io.File;

public class DataCleanManager {

	/**
	 * Deletes every file and folder under path, and path itself when deleteThisPath is true.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
