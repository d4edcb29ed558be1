/*
 * Loads thumbnails for nodes that wrap a PFile. On a cache miss it asks Device.getThumbnail for
 * the requested kind and decodes the returned extra data with a sample size chosen by
 * getSampleSize. The result is cached and set on the view only while the view still shows the
 * node.
 */
package com.ixberen.mobile.android.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.PFile;
import com.ixberen.mobile.android.NodeView;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.icon.ImageCache;
import com.ixberen.mobile.android.log.TLog;

public class PFileThumbLoader {

	/**
	 * Remote files decode at full size. Local files get 10 above 1,000,000 bytes, 9 above 524,288,
	 * 8 above 307,200, and 7 otherwise.
	 */
	public static int getSampleSize(PFile file){
		if (!file.isLocal()){
			return 1;
		}
		// For example, a local file of 400,000 bytes is not above 524,288 but is above 307,200, so
		// it gets a sample size of 8.
		return
			(file.length()>1000000)?10:
			(file.length()>1024*512)?9:	
			(file.length()>3*1024*100)?8:	
			(file.length()>1024*100)?7:
			(file.length()>1024*50)?7:
			(file.length()>21400)?7:7;		
	}
	
	public static void load(Node node, NodeView view, int thumbKind) {
		try {
			PFile file = (PFile) node.node;
			Bitmap bm = ImageCache.getInstance().get(node);

			if (bm == null) {
				TLog.error("PFileThumbLoader", file+"");
				TLog.error("PFileThumbLoader", file.getDevice()+"");

				
				// The thumbnail is fetched before the binding check, so a view rebound in the
				// meantime causes a return without decoding or caching.
				PFile thumbFile = Device.getThumbnail(file, thumbKind);										

				if (!view.node.equals(node))
					return; 

				if (thumbFile != null) {
					byte[] data = thumbFile.getExtraData();
					// Null or empty data leaves bm null, so nothing is cached or shown.
					if (data != null && data.length > 0) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						
						opt.inSampleSize = getSampleSize(file);  
						
						
						
						bm = BitmapFactory.decodeByteArray(data, 0,
								data.length, opt);
						ImageCache.getInstance().put(node, bm);
					}
				}
			}
			
			TLog.error("ThumbLoader", "---> Bitmap: " + bm + ", "
					+ view.node.equals(node));
			if ((bm != null) && (view.node.equals(node))) {
				TLog.error("ThumbLoader", "setting thumb");
				view.setThumb(bm);
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
	}

}
