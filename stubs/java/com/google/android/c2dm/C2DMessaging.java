package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the outside C2DM push library. There is no push service here: registering hands
 * the app this device's registration id (made once and kept), the way the service's answer would,
 * and the app's push service then publishes it to the server.
 */
public class C2DMessaging {

	public static void registerAndPublishToServer(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("c2dm", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("registration_id", id).commit();
		}
		Intent registration = new Intent(C2DMBaseReceiver.REGISTRATION);
		registration.putExtra("registration_id", id);
		new C2DMBroadcastReceiver().onReceive(context, registration);
	}
}
