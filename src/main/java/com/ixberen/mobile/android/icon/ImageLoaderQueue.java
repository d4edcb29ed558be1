/*
 * Collects ImageDataLoaders on a stack and, 50 ms after startLoading, starts one thread per
 * loader, newest first, so they all run concurrently.
 */
package com.ixberen.mobile.android.icon;

import android.os.Handler;

import java.util.Stack;

public class ImageLoaderQueue {
	private static ImageLoaderQueue instance;
	private Stack loaders = new Stack();

	public static ImageLoaderQueue getInstance() {
		if (instance == null)
			instance = new ImageLoaderQueue();
		return instance;
	}

	final Handler loaderHandler = new Handler();
	final Runnable loaderAction = new Runnable() {

		public void run() {
			loadNext();
		}
	};

	public void startLoading() {
		loaderHandler.postDelayed(loaderAction, 50);
	}

	public void add(ImageDataLoader imageLoader) {
		loaders.push(imageLoader);
	}

	private ImageDataLoader current;

	private void loadNext() {
		if (!loaders.isEmpty()) {
			current = (ImageDataLoader) loaders.pop();
			Thread t = new Thread(current);
			t.start();
			// Recurses once per queued loader until the stack is empty, so every pending loader
			// starts in a single pass; current ends up holding the last one started.
			loadNext();
		}
	}
}
