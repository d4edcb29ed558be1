/*
 * Abstract BaseAdapter whose subclasses must implement drawing an image from an ImageDataLoader.
 */
package com.ixberen.mobile.android;

import android.widget.BaseAdapter;

import com.ixberen.mobile.android.icon.ImageDataLoader;

public abstract class GenericListAdapter extends BaseAdapter {

	public abstract void renderLoadedImage(ImageDataLoader imageDataLoader);
}
