/*
 * Asks the Android media scanner to index one file and can wait for the answer. The constructor
 * looks up a MIME type or takes one given to it, and init builds a MediaScannerConnection with
 * this object as its client. invoke connects, and the framework then calls
 * onMediaScannerConnected, which starts the scan. When the scan ends, onScanCompleted stores the
 * path and content Uri, sets the processed flag, disconnects and fires the optional listener. A
 * blocking invoke polls that flag, while a non-blocking one returns null at once and leaves the
 * result to the listener.
 */
package com.ixberen.mobile.android.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixberen.mobile.android.log.TLog;
import com.ixberen.mobile.android.process.MimeFinder;

import java.io.File;

public class MediaScannerInvoker 
    implements MediaScannerConnection.MediaScannerConnectionClient {

	public static class MediaScannerResult {
		public String path;
		public Uri uri;
		public MediaScannerResult (String p, Uri u) {
			path = p;
			uri = u;
		}
	}
	
    private MediaScannerConnection mConnection;
    private String mPath;
    private String mMimeType;
    private Context mContext;
    PackageManager pm;
    /**
     * These are volatile because onScanCompleted may write them on a different thread from the one
     * polling them in invoke.
     */
    private volatile MediaScannerResult result = null;
    private volatile boolean isProcessed = false;
    private String TAG = "MediaScannerNotifier";
    
	public interface OnMediaScannerCompleted {
		public void onComplete();
	}
	
	private OnMediaScannerCompleted onMediaScannerCompleted;
	
	public void setOnMediaScannerCompleted(OnMediaScannerCompleted onMediaScannerCompleted) {
		this.onMediaScannerCompleted = onMediaScannerCompleted;
	}
    
    public MediaScannerInvoker(Context context, String path) {
    	TLog.info(TAG, path);
    	String mime = MimeFinder.findMime(context, new File(path));
    	// When no MIME type is found, init is skipped and mConnection stays null, so every invoke
    	// returns null.
    	if (mime != null) {
    		init(context, path, mime);
    	}
    }
    
    public MediaScannerInvoker(Context context, String path, String mimeType) {
    	init(context, path, mimeType);
    }

    private void init(Context context, String path, String mimeType) {
    	TLog.error(TAG, "init: " + path + ", " + mimeType);
        mContext = context;
        mPath = path;
        mMimeType = mimeType;
        
        mConnection = new MediaScannerConnection(context, this);
        pm = context.getPackageManager();
    }
    
    public synchronized MediaScannerResult invoke(boolean blocking) {
    	if (mConnection == null) {
    		return null;
    	}
    	// Cleared before connecting so that a result from an earlier call on this instance is
    	// never returned.
    	result = null;
    	isProcessed = false;
        mConnection.connect();
        // wait till we get answer
        if (blocking) {
        	int checkCount = 0;
        	int checkCountLimit = 100;
        	int checkSleep = 150;
	        // The loop allows up to 101 sleeps of 150 ms, so a blocking call gives up after about
	        // 15 seconds and returns null. An interrupt is printed and the wait goes on.
	        while (!isProcessed && checkCount <= checkCountLimit) {
	        	checkCount++;
				try {
					Thread.sleep(checkSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        } 
	        if (isProcessed) {
	        	return result;
	        }
        }
        return null;
    }

    public void onMediaScannerConnected() {
        // connect() is asynchronous, so the scan can only be requested here, once the service is
        // bound.
        mConnection.scanFile(mPath, mMimeType);
    }
    
    public static void scanAllImages(Context c) {
    	
    	
		String [] files = new String [] {
			"/mnt/sdcard/DCIM/Camera/IMG_20110428_122946.jpg"
		};
		
		String [] mime = new String [] {
				"image/bmp",
				"image/gif",
				"image/jpeg",
				"image/png"
				
		};
    	
    	
    	MediaScannerConnection.scanFile(c, files, mime, null);
    			
    }
    
    public void onScanCompleted(String path, Uri uri) {
    	// The result is stored before the flag is set, so a poller that sees isProcessed true also
    	// sees this result.
    	result = new MediaScannerResult(path, uri);
    	isProcessed = true;
    	mConnection.disconnect();
    	if (onMediaScannerCompleted != null) {
    		onMediaScannerCompleted.onComplete();
    	}
    }

}
