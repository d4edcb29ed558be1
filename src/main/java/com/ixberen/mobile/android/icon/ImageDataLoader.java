/*
 * Loads one file's preview image. The constructor runs on the caller's thread and shows a
 * placeholder: the cached preview, a generic image icon, or the file type's icon when thumbnails
 * aren't allowed. run() is meant for a worker thread and reads and decodes the image, stores it in
 * ImageCache, then hands itself to the adapter's renderLoadedImage. finishLoading then shows the
 * bitmap.
 */
package com.ixberen.mobile.android.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixberen.client.api.IFile;
import com.ixberen.client.api.ImageLoader;
import com.ixberen.mobile.android.GenericListAdapter;
import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDataLoader implements Runnable {

	public Node node;
	public int iconSize;
	public IconView iconView;
	public IFile file;
	public GenericListAdapter nodeListAdapter;

	public ImageDataLoader(Node node, int iconSize, IconView iconView,
			GenericListAdapter nodeListAdapter) {
		this.node = node;
		this.iconSize = iconSize;
		this.iconView = iconView;
		// node.node must be an IFile, or this cast throws ClassCastException.
		file = (IFile) node.node;
		this.nodeListAdapter = nodeListAdapter;

		// set image temporarily
		if (file.isThumbAllowed()) {
			// A preview cached earlier is shown right away; the loader still reloads it when run.
			Bitmap preview = ImageCache.getInstance().get(node);
			if (preview == null)
				iconView.setImageResource(R.drawable.image_96);
			else
				iconView.setImageBitmap(preview);
		} else
			iconView.setImageResource(NodeBuilder.getIcon(node, iconSize,
					iconView.getContext().getApplicationContext()));
	}

	/**
	 * Touches the view, so it must be called on the UI thread.
	 */
	public void finishLoading(Bitmap image) {
		iconView.setImageBitmap(image);
	}

	private static final String TAG = "ImageView";

	@Override
	public void run() {
		// load/read into memory
		InputStream in = null;
		try {
			in = ImageLoader.getInstance().getImageInputStream(
					file, true);
			Bitmap previewImage = BitmapFactory.decodeStream(new BufferedInputStream(in));
			
			ImageCache.getInstance().put(node, previewImage);
			// The adapter is given this loader so it can call finishLoading with the cached
			// bitmap.
			nodeListAdapter.renderLoadedImage(this);
		} catch (Exception e) {
			// Any failure is only logged; renderLoadedImage is not called and the placeholder
			// stays.
			TLog.error(TAG, TLog.getStackTraceString(e));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					TLog.error(TAG, TLog.getStackTraceString(e));
				}
			}
		}
	}
}
