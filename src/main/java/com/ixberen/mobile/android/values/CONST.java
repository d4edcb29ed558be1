/*
 * Shared app settings: server host and port, preference keys, sharing limits and URLs, plus
 * helpers that scale pixel sizes by screen density and run work on a separate thread while the
 * caller waits.
 */
package com.ixberen.mobile.android.values;

import android.content.Context;

import com.ixberen.client.api.Address;

public class CONST {

	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static String IP1 = "server.example";
	
	public static String IP2 = "server.example";
	
	public static int PORT = 38000;
	
	public static int DIALOG_BACK_TRANS = 232;
	
	public static final String ROOT_NAME = "Teradisk";
	
	/**
	 * Built once when the class loads, so later changes to IP1 or PORT do not reach this address.
	 */
	public static Address SERVER_ADDRESS = new Address(IP1, PORT, false);
	
	public static final int SHARING_CONTACT_LIMIT = 3;

	public static final String PREFERENCES = "com.ixberen.mobile.android";

	public static final String EULA_DISPLAY = "EulaDisplay";

	public static final String NEW_ACCOUNT_URL = "http://www.example/download.jsp";
	
	public static final String GDOCS_PREFS_NAME = "GDataPrefs";
	
	public static final String HAS_C2DM_REG_ID = "hasC2dmRegistrationId";
	
	public static int pixelsToDIP(Context context, final int pixelLength) { 
		float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by the screen density and rounds half up; at density 1.5, 3 becomes 4.5 + 0.5
		// = 5.
		return (int) (pixelLength * scale + 0.5f);
	}
	
	public static float pixelsToDIPInFloat(Context context, final float pixelLength) { 
		float scale = context.getResources().getDisplayMetrics().density;
		return pixelLength * scale + 0.5f;
	}
	
	/**
	 * Blocks the calling thread until the runnable finishes; if the wait is interrupted, the trace
	 * is printed and the method returns while the thread may still be running.
	 */
	public static void runOnThread(final Runnable runnable) {
		final Thread t = new Thread(runnable);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
