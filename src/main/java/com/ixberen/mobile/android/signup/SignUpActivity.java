/*
 * Shows the page at CONST.NEW_ACCOUNT_URL in the layout's WebView, adding the intent's
 * socialUserID extra as a query parameter when that extra is present.
 */
package com.ixberen.mobile.android.signup;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixberen.mobile.android.R;
import com.ixberen.mobile.android.values.CONST;

/**
 * The service's sign-up page; a social user id, when given, goes with it so that the new account
 * is joined to that identity.
 */
public class SignUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);
		Uri.Builder page = Uri.parse(CONST.NEW_ACCOUNT_URL).buildUpon();
		String socialUserID = getIntent().getStringExtra("socialUserID");
		// appendQueryParameter encodes the id and keeps any query already in the URL; with no
		// extra the address loads unchanged.
		if (socialUserID != null)
			page.appendQueryParameter("socialUserID", socialUserID);
		((WebView) findViewById(R.id.webview)).loadUrl(page.build().toString());
	}
}
