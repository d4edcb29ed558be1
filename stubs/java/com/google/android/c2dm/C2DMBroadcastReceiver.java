package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the outside C2DM push library: receives the push service's broadcasts and hands
 * them to the app's push service, <package>.C2DMReceiver.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), context.getPackageName() + ".C2DMReceiver");
		// No wake lock is held, unlike the C2DM library.
		context.startService(service);
	}
}
