/*
 * Contract to start and stop watching a folder path, re-exporting Android's FileObserver event
 * bits so implementations compare identical values.
 */
package com.ixberen.client.api.observer;

public interface FileObserver {
	public static final int CREATE = android.os.FileObserver.CREATE;
	public static final int MODIFY = android.os.FileObserver.MODIFY;
	public static final int DELETE = android.os.FileObserver.DELETE;
	public void startWatching(String folderPath);
	public void stopWatching(String folderPath);
}
