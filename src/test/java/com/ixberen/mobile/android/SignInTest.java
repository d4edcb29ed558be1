/*
 * Robolectric tests, with the OnlineApp rule, of the login form's Facebook sign-in and its sign-up
 * link. Facebook.setUser sets what the sign-in returns. With null the sign-in fails; with a JSON
 * user carrying StandIn.SOCIAL_ID the server finds the account. After the first Facebook login
 * names the device, the server is stopped and restarted. The reconnect button must then bring the
 * app back to Home through the login screen.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.facebook.android.Facebook;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.StandIn;
import com.ixberen.mobile.android.signup.SignUpActivity;
import com.ixberen.mobile.android.values.CONST;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The login form's other ways in: the Facebook sign-in, through its stand-in, also when the app logs in again, and
 * the sign-up page.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void logsInWithTheFacebookIdentityJoinedToTheAccount() throws Exception {
		Activity form = StartTest.launch();
		// no identity signed in to the sign-in service: the sign-in fails as a cancelled one does
		Facebook.setUser(null);
		form.findViewById(R.id.facebookLogin).performClick();
		ShadowLooper.idleMainLooper();
		// A failed sign-in starts nothing and leaves the form on its first view.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(0, ((ViewSwitcher) form.findViewById(R.id.loginView)).getDisplayedChild());

		Facebook.setUser("{\"id\":\"" + StandIn.SOCIAL_ID + "\",\"name\":\"Alice Example\",\"email\":\"alice@mail.example\"}");
		form.findViewById(R.id.facebookLogin).performClick();
		// the first login with the identity on this device: the server finds its account, and the device is named
		Activity naming = OnlineApp.next(form);
		assertEquals(PeerNameActivity.class, naming.getClass());
		((EditText) naming.findViewById(R.id.cellNameInput)).setText("phone");
		naming.findViewById(R.id.confirmButton).performClick();
		Activity home = OnlineApp.next(naming);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(Peer.isConnected());
		assertEquals(StandIn.LOGIN, Peer.getRunningInstance().getSettings().getUserLogin());
		// Checks that the app kept the Facebook identity it logged in with.
		assertEquals(StandIn.SOCIAL_ID, TApplication.getInstance().loginData.socialUserID);

		// the connection drops; back on the login screen, the Facebook session logs in again
		shadowOf(home).clearNextStartedActivities();
		app.standIn.stop();
		// The reconnect button appears once Home notices that the connection has dropped.
		OnlineApp.waitFor("disconnected", () -> home.findViewById(R.id.connectCurlButton).getVisibility() == View.VISIBLE);
		app.startServer();
		home.findViewById(R.id.connectCurlButton).performClick();
		// Two steps: Home starts the login screen, which logs in again and starts Home.
		assertEquals(HomeActivity.class, OnlineApp.next(OnlineApp.next(home)).getClass());
		assertTrue(Peer.isConnected());
	}

	@Test
	public void signUpLinkOpensTheSignUpPage() throws Exception {
		Activity form = StartTest.launch();
		form.findViewById(R.id.signupLink).performClick();
		Activity signUp = OnlineApp.next(form);
		assertEquals(SignUpActivity.class, signUp.getClass());
		// The sign-up page must load CONST.NEW_ACCOUNT_URL in its WebView.
		assertEquals(CONST.NEW_ACCOUNT_URL, shadowOf((WebView) signUp.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
