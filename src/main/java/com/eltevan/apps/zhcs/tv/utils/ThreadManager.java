package com.eltevan.apps.zhcs.tv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The long pool runs network work; the short pool runs database work one task at a time, so
 * writes and reads keep their order.
 */
public class ThreadManager {

	private static ExecutorService longPool;
	private static ExecutorService shortPool;

	public static synchronized ExecutorService getLongPool() {
		if (longPool == null) {
			longPool = Executors.newFixedThreadPool(3);
		}
		return longPool;
	}

	public static synchronized ExecutorService getShortPool() {
		if (shortPool == null) {
			shortPool = Executors.newSingleThreadExecutor();
		}
		return shortPool;
	}
}
