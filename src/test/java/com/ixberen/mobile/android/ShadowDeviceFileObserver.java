/*
 * Robolectric shadow of FileObserver that starts watching only when the watched path's parent
 * folder exists. The constructor keeps the path so that startWatching can check it; everything
 * else is left to ShadowFileObserver.
 */
package com.ixberen.mobile.android;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

/**
 * The host's file observer. On a device, watching a folder that is not there watches nothing;
 * Robolectric's observer fails on it instead, and the app watches the camera folder at a fixed
 * device path. Folders that are there are watched as Robolectric does.
 */
@Implements(FileObserver.class)
public class ShadowDeviceFileObserver extends ShadowFileObserver {

	private File watched;

	@Implementation
	@Override
	protected void __constructor__(String path, int mask) {
		// Kept before the super call so that startWatching has the path to check.
		watched = new File(path);
		super.__constructor__(path, mask);
	}

	@Implementation
	@Override
	protected synchronized void startWatching() throws IOException {
		// The parent is checked, not the path: a file that is missing in an existing folder is
		// still watched.
		if (watched.getParentFile().isDirectory())
			super.startWatching();
	}
}
