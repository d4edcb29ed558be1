package com.facebook.android;

import android.content.Intent;

/**
 * Stand-in for the outside Facebook sign-in service, which cannot be had here. It signs in only
 * the identity that the host has set with setUser (a JSON object with id, name and email); with
 * none set, a sign-in fails as a cancelled one does.
 */
public class Facebook {

	private static String user;

	String accessToken;

	public Facebook(String appId) {
	}

	public static void setUser(String identity) {
		user = identity;
	}

	static String getUser() {
		return user;
	}

	void authorize() {
		if (user == null) {
			SessionEvents.onLoginError("cancelled");
			return;
		}
		accessToken = Integer.toHexString(user.hashCode());
		SessionEvents.onLoginSuccess();
	}

	/**
	 * Empty here; in the Facebook SDK it completes a single sign-on that authorize started.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
