/*
 * Loads thumbnails for nodes that wrap an IFile. It reads the bitmap from ImageCache and, on a
 * miss, fetches the image bytes through ImageLoader, decodes them at reduced size and caches the
 * result. The bitmap is set on the view only while the view still shows the node. All exceptions
 * are printed and swallowed.
 */
package com.ixberen.mobile.android.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.ImageLoader;
import com.ixberen.mobile.android.NodeView;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.log.TLog;

public class IFileThumbLoader {

	public static void load(Node node, NodeView view) {
		try {
			// A node that does not wrap an IFile throws ClassCastException here, which the generic
			// catch absorbs.
			IFile file = (IFile) node.node;
			
			Bitmap bm = ImageCache.getInstance().get(node);
			if (bm == null) {
				byte[] data = ImageLoader.getInstance().getImageData(file, true);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so an 800x600 image decodes to
				// 400x300.
				opt.inSampleSize = 2;
				bm = BitmapFactory.decodeByteArray(data, 0,
					data.length, opt);
				ImageCache.getInstance().put(node, bm);
			}
			if ((bm != null) && (view.node.equals(node))) {
				TLog.error("ThumbLoader", "setting thumb");
				view.setThumb(bm);
			}
		
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
