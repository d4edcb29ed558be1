/*
 * StreamHelper copies a URL into a new temporary file in the application cache on a background
 * thread, then reports back on the main looper. The listener must be set with
 * setOnFullyLoadedEvent before downloadFully runs, because both the success and the failure paths
 * call it. A failure delivers null instead of a file.
 */
package com.ixberen.mobile.android.service;

import android.os.Handler;
import android.os.Looper;

import com.ixberen.mobile.android.TApplication;
import com.ixberen.mobile.android.log.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads of files that are opened once they are whole.
 */
public class DownloadService {

	/**
	 * Downloads a URL into the application's cache on a thread of its own, then hands the file to
	 * its OnFullyLoadedEvent on the main thread, or null there when the download fails.
	 */
	public static class StreamHelper {

		public interface OnFullyLoadedEvent {
			void onFullyLoaded(File downloadedFile);
		}

		private OnFullyLoadedEvent onFullyLoadedEvent;

		public void setOnFullyLoadedEvent(OnFullyLoadedEvent onFullyLoadedEvent) {
			this.onFullyLoadedEvent = onFullyLoadedEvent;
		}

		public void downloadFully(final URL url) throws IOException {
			// The temporary file is made on the calling thread, so a failure to create it throws
			// to the caller and never reaches the listener.
			final File file = File.createTempFile("stream", null, TApplication.getInstance().getCacheDir());
			// The Handler is bound to the main looper, so the callback always runs on the UI
			// thread, whichever thread called downloadFully.
			final Handler mainThread = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				public void run() {
					try {
						InputStream in = url.openStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int read;
							// Copies in 8 KiB chunks until read reports no more bytes.
							while ((read = in.read(buffer)) > 0)
								out.write(buffer, 0, read);
						} finally {
							// Both streams are closed in finally even if a write fails, and the
							// success callback is posted only after they are closed, so the file
							// is complete when it is handed over.
							in.close();
							out.close();
						}
						mainThread.post(new Runnable() {
							public void run() {
								onFullyLoadedEvent.onFullyLoaded(file);
							}
						});
					} catch (IOException e) {
						TLog.error("DownloadService", TLog.getStackTraceString(e));
						// Any IOException from opening, reading or writing ends up here, and the
						// listener receives null on the main thread.
						mainThread.post(new Runnable() {
							public void run() {
								onFullyLoadedEvent.onFullyLoaded(null);
							}
						});
					}
				}
			}).start();
		}
	}
}
