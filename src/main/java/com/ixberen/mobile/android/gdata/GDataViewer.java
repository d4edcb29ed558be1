/*
 * Opens a link embedded in a GData ID string in whatever activity handles it, and keeps the
 * last-used GDocs login in the "GDataPrefs" shared preferences. getLastAuthInfo reads back exactly
 * the three keys that saveLastAuthInfo writes.
 */
package com.ixberen.mobile.android.gdata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixberen.client.api.gdata.GDocsCreator;

public class GDataViewer {

	public static void view(String gdataID, Context context) {
		// extracts the value following "link=" up to the next ", " separator
		int start = gdataID.indexOf("link=");
		int end = gdataID.indexOf(", ", start);
		if (end < 0) end = gdataID.length();

		gdataID = gdataID.substring(start + 5, end);
		// Every "ccc" in the extracted link is replaced with "m" before it is parsed as a URI.
		gdataID = gdataID.replace("ccc", "m");

		Uri outUri = Uri.parse(gdataID);
		// ACTION_VIEW lets the system choose an app for the URI; startActivity throws
		// ActivityNotFoundException if none can handle it.
		Intent i = new Intent(Intent.ACTION_VIEW, outUri);
		context.startActivity(i);
	}

	/** Retreives last entered user credentials */
	public static GDocsCreator.AuthInfo getLastAuthInfo(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				"GDataPrefs", 0);
		String username = settings.getString("gdocs_username", null);
		String password = settings.getString("gdocs_password", null);
		String server = settings.getString("gdocs_server", null);

		// Returns null only when no username was saved; password and server can still come back
		// null.
		return username == null ? null : new GDocsCreator.AuthInfo(username, password,
				server);
	}

	/** Saves user credetials */
	public static void saveLastAuthInfo(GDocsCreator.AuthInfo authInfo, Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"GDataPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gdocs_username", authInfo.username);
		editor.putString("gdocs_password", authInfo.password);
		editor.putString("gdocs_server", authInfo.serverURL);
		// commit() writes synchronously; its success flag is ignored.
		editor.commit();
	}
}
