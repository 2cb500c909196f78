/*
 * Sets up process-wide objects when the application starts. It initializes
 * JsonObjectRequestManager and ContextProvider with this application, stores itself for
 * getInstance, and configures the Universal Image Loader singleton with memory and disk caches.
 * getInstance returns null until onCreate has run.
 */
package com.eltevan.apps.zhcs.tv;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.eltevan.apps.zhcs.tv.utils.ContextProvider;
import com.eltevan.apps.zhcs.tv.utils.JsonObjectRequestManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyApplication extends Application {
	public Context context;
	public ImageLoader imageLoader;
	private static MyApplication instance;
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes. configImageLoader pairs this limit with a 100-file cap.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 20 * 1024 * 1024;
	/**
	 * One loader thread per core plus one. For example, 4 cores give 5 threads.
	 */
	private static final int THREAD_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
	@Override
	public void onCreate() {
		super.onCreate();
		context = getBaseContext();
		JsonObjectRequestManager.init(this);
		ContextProvider.init(this);

		instance = this;
		configImageLoader();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	private void configImageLoader() {
		// Default options for every display: memory and disk caching, exact scaling, ARGB_8888
		// bitmaps, and the view cleared before each load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(THREAD_POOL_SIZE)
				.threadPriority(Thread.NORM_PRIORITY - 2) 
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.diskCacheSize(MAX_DISK_CACHE_SIZE).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options);

		ImageLoaderConfiguration configuration = config.build();
		ImageLoader.getInstance().init(configuration);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}
}
