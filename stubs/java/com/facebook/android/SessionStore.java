package com.facebook.android;

import android.content.Context;

/**
 * Stand-in for the outside Facebook sign-in service: nothing is kept between runs, so a session
 * is restored only while it is still valid.
 */
public class SessionStore {

	public static boolean restore(Facebook session, Context context) {
		return session.isSessionValid();
	}
}
