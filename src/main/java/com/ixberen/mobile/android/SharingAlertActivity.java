/*
 * Activity that only inflates sharing_alert_activity_layout as its content.
 */
package com.ixberen.mobile.android;

import android.app.Activity;
import android.os.Bundle;

public class SharingAlertActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharing_alert_activity_layout);
	}
}
