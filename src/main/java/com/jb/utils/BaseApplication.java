/*
 * Application that stores itself in a static field when constructed, then in onCreate creates a
 * shared Handler and configures the global ImageLoader. The static post helpers need onCreate to
 * have run, because the handler is null until then.
 */
package com.jb.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.jb.utils.imageloader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	private static Handler handler;

	public BaseApplication() {
		instance = this;
	}

	public static void post(Runnable r) {
		handler.post(r);

	}

	public static void postDelayed(Runnable r, long delay) {
		handler.postDelayed(r, delay);
	}

	public static void removeCallbacks(Runnable r) {
		handler.removeCallbacks(r);
	}

	public static Context getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which runs on the main thread, so posted runnables run on the main
		// looper.
		handler = new Handler();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(1024*1024*30).threadPoolSize(10)
				.imageDownloader(new ImageLoaderHelper(this))
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().handleSlowNetwork(true);
	} 

}
