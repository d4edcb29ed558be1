/*
 * Opens the URL's stream, passes it to BitmapFactory, and closes it in every case. Only
 * IOException is caught and logged; decodeStream itself returns null for data it cannot decode.
 */
package com.ixberen.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixberen.mobile.android.log.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image from a URL; null when it cannot be had.
 */
public class RemoteImage {

	public static Bitmap getRemoteImage(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			TLog.error("RemoteImage", TLog.getStackTraceString(e));
			return null;
		}
	}
}
