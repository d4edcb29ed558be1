/*
 * Checks that the login form refuses a user name made of one space: OK shows the LoginActivity_3
 * and LoginActivity_4 alert, and the form's ViewSwitcher stays on its first child.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The login form: OK with no user name does not connect but shows the app's alert.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

	@Test
	public void okWithoutUserNameShowsTheAlert() throws Exception {
		Activity login = StartTest.launch();
		((EditText) login.findViewById(R.id.usernameInput)).setText(" ");
		((EditText) login.findViewById(R.id.passwordInput)).setText("secret");
		// The password is filled, so the blank user name is the only thing missing.
		login.findViewById(R.id.loginOkButton).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(login.getString(R.string.LoginActivity_3), shadowOf(alert).getTitle().toString());
		assertEquals(login.getString(R.string.LoginActivity_4), shadowOf(alert).getMessage().toString());
		// still on the form, not connecting
		assertEquals(0, ((ViewSwitcher) login.findViewById(R.id.loginView)).getDisplayedChild());
	}
}
