package com.fenterix.verryhappyzone.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * The waterfall lists' picture loader: one per process, downloading and caching through
 * AsynImageLoader.
 */
public class MyImageLoader {
	private static MyImageLoader instance;
	private final AsynImageLoader loader = new AsynImageLoader();

	public static synchronized MyImageLoader instance() {
		if (instance == null) {
			instance = new MyImageLoader();
		}
		return instance;
	}

	/** Nothing to set up: the pictures are fetched and cached without a context. */
	public void init(Context context) {
	}

	/**
	 * Shows defaultImage at once, then the picture at url when it has been loaded.
	 */
	public void loaderImages(String url, ImageView view, int defaultImage) {
		view.setImageResource(defaultImage);
		loader.loadDrawableFromNet(view, url);
	}
}
