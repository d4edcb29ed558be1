package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for the outside C2DM push library: the app's push service. It takes the intents that
 * C2DMBroadcastReceiver hands it and calls onRegistrered with a new registration id, onMessage
 * with a pushed message, or onError.
 */
public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public void onRegistrered(Context context, String registrationId) throws IOException {
	}

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		// Unlike the C2DM library, this stub neither stores the id nor handles unregistering or
		// retries a failed registration.
		if (REGISTRATION.equals(intent.getAction())) {
			String id = intent.getStringExtra("registration_id");
			if (id == null) {
				onError(this, intent.getStringExtra("error"));
				return;
			}
			try {
				onRegistrered(this, id);
			} catch (IOException e) {
				onError(this, e.getMessage());
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
