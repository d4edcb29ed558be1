/*
 * Asks the system media scanner to index one file and can report when the scan ends. Construction
 * finds the MIME type, from the file name unless one is given, then opens a MediaScannerConnection
 * and connects at once. The connected callback starts the scan, and the completion callback
 * disconnects and notifies the listener.
 */
package com.ixberen.mobile.android.process;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixberen.mobile.android.log.TLog;

import java.io.File;

public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mConnection;
	private String mPath;
	private String mMimeType;
	private Context mContext;
	private String TAG = "MediaScannerNotifier";
	PackageManager pm;
	private OnMediaScannerCompleted onMediaScannerCompleted;

	public MediaScannerNotifier(Context context, String path) {
		TLog.info(TAG, path);
		final String mimeType = MimeFinder.findMime(context, new File(path));

		// If no MIME type is found, init is skipped, so nothing connects and the listener is never
		// called.
		if (mimeType != null)
			init(context, path, mimeType);
	}

	public MediaScannerNotifier(Context context, String path, String mimeType) {
		init(context, path, mimeType);
	}

	public interface OnMediaScannerCompleted {

		public void onComplete();
	}

	/**
	 * The listener is read only when the scan completes, so it must be set before that happens.
	 */
	public void setOnMediaScannerCompleted(OnMediaScannerCompleted onMediaScannerCompleted) {
		this.onMediaScannerCompleted = onMediaScannerCompleted;

	}

	private void init(Context context, String path, String mimeType) {
		TLog.error(TAG, "init: " + path + ", " + mimeType);

		mContext = context;
		mPath = path;
		mMimeType = mimeType;
		mConnection = new MediaScannerConnection(context, this);
		pm = context.getPackageManager();
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {

		mConnection.scanFile(mPath, mMimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();

		if (onMediaScannerCompleted != null)
			onMediaScannerCompleted.onComplete();
	}
}
