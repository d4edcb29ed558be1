/*
 * Loads a profile picture for an event node. It first looks up ImageCache by node and, on a miss,
 * downloads the image from a profile URL keyed by node.extra, decodes it at full size and caches
 * it. The bitmap is applied only if the view still shows this node. Any exception is printed and
 * swallowed.
 */
package com.ixberen.mobile.android.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixberen.client.api.ImageLoader;
import com.ixberen.mobile.android.NodeView;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.log.TLog;

public class EventOwnerThumbLoader {

	public static void load(Node node, NodeView view) {
		TLog.debug("EventOwnerThumbLoader","LOAD");
		try {
			Bitmap bm = ImageCache.getInstance().get(node);
			if (bm == null) {
				// node.extra must be a String, since a failed cast is caught below like any other
				// error.
				String urlString = "http://www.profiles.example/engine?action=profileimage&user="+(String)node.extra;
				TLog.debug("EventOwnerThumbLoader", urlString);
				
				
				byte[] data = ImageLoader.getImageData(urlString);
				TLog.debug("EventOwnerThumbLoader","data length "+data.length);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 1;

				bm = BitmapFactory.decodeByteArray(data, 0,data.length, opt);

				ImageCache.getInstance().put(node, bm);
			}
			// The view may have been rebound to another node during the download, so a stale
			// result is not applied.
			if ((bm != null) && (view.node.equals(node))) {
				TLog.error("ThumbLoader", "setting thumb");
				view.setThumb(bm);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}

}
