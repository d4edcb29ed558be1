/*
 * Robolectric shadow of SmsManager whose divideMessage cuts text into pieces of 160 characters;
 * everything else behaves as in ShadowSmsManager.
 */
package com.ixberen.mobile.android;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The host's SMS manager. On a phone, the SMS service divides a text into messages of 160 characters; Robolectric has
 * no such service to ask and fails instead. Sent messages are recorded as Robolectric does.
 */
@Implements(SmsManager.class)
public class ShadowPhoneSmsManager extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		// Fixed slices with a shorter last one: 350 characters give 160, 160 and 30, and an empty
		// text gives an empty list.
		for (int i = 0; i < text.length(); i += 160)
			parts.add(text.substring(i, Math.min(text.length(), i + 160)));
		return parts;
	}
}
