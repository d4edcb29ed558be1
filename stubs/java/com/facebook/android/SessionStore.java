package com.facebook.android;

import android.content.Context;

/**
 * Stand-in for the outside Facebook sign-in service: keeps a signed-in session on the device, so that a later screen
 * restores it.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";

	static void save(Facebook session, Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString("access_token", session.getAccessToken()).commit();
	}

	public static boolean restore(Facebook session, Context context) {
		session.accessToken = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString("access_token", null);
		return session.isSessionValid();
	}
}
