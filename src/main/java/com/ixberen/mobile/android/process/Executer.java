/*
 * Views a Uri with a given MIME type through an ACTION_VIEW intent; the public overloads only turn
 * a File or a URL string into that Uri. The one-argument form first asks MimeFinder for the type
 * and gives false, with no attempt to launch, when none is found.
 */
package com.ixberen.mobile.android.process;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens a file or a URL with the platform's viewer for its MIME type. With launch false it only
 * tells whether some viewer takes that type.
 */
public class Executer {

	public static boolean execute(Context context, File file) {
		String mimeType = MimeFinder.findMime(context, file);
		return mimeType != null && execute(context, file, mimeType, true);
	}

	public static boolean execute(Context context, File file, String mimeType, boolean launch) {
		return execute(context, Uri.fromFile(file), mimeType, launch);
	}

	public static boolean execute(Context context, String url, String mimeType, boolean launch) {
		return execute(context, Uri.parse(url), mimeType, launch);
	}

	private static boolean execute(Context context, Uri uri, String mimeType, boolean launch) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		// NEW_TASK lets the activity be started from any Context, a service or the application
		// included, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!launch)
			return intent.resolveActivity(context.getPackageManager()) != null;
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
