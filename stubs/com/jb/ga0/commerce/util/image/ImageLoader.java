// Stands in for the vendor util library's image loader
// (com.jb.ga0.commerce.util.image.ImageLoader), over Universal Image Loader: images are loaded
// into views by group, and a whole group's pending loads can be dropped at once.
package com.jb.ga0.commerce.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.jb.ga0.commerce.util.image.config.ImageScaleConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageLoader {

	private static ImageLoader instance;

	private final HashMap<String, Set<ImageView>> groups = new HashMap<String, Set<ImageView>>();

	private ImageLoader(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * Loads url into the view in the background, cached in memory and on disk; the view keeps
	 * what it shows until the image arrives. A later call for the same view replaces this one.
	 * The listener may be null.
	 */
	public void displayImage(ImageView view, String group, String url, ImageScaleConfig config,
			ImageLoadingListener listener) {
		synchronized (groups) {
			Set<ImageView> views = groups.get(group);
			if (views == null) {
				views = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());
				groups.put(group, views);
			}
			views.add(view);
		}
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true);
		ImageSize size = null;
		if (config != null) {
			options.imageScaleType(config.exactly ? ImageScaleType.EXACTLY : ImageScaleType.IN_SAMPLE_POWER_OF_2);
			size = new ImageSize(config.width, config.height);
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,
				new ImageViewAware(view), options.build(), size, listener, null);
	}

	/**
	 * Cancels the loads still pending for the group's views; images already shown stay.
	 */
	public void clearGroup(String group) {
		ArrayList<ImageView> views;
		synchronized (groups) {
			Set<ImageView> set = groups.remove(group);
			views = set != null ? new ArrayList<ImageView>(set) : new ArrayList<ImageView>();
		}
		for (ImageView view : views) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(view);
		}
	}
}
