/*
 * Logs in from the login form against the account the OnlineApp rule sets up, then checks Home and
 * Peer's connection state. With no peer, the first login goes to the device naming screen, while
 * calling app.standIn.createPeer beforehand makes it go straight to Home. The tests wait for
 * asynchronous outcomes through OnlineApp.waitFor.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixberen.client.api.Peer;
import com.ixberen.client.api.StandIn;
import com.ixberen.mobile.android.data.Node;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logging in from the login form against the stand-in, naming this device on the first login, logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void namesThisDeviceOnTheFirstLogin() throws Exception {
		// No peer has been created, so the submitted login leads to naming this device.
		Activity naming = OnlineApp.next(OnlineApp.submit(StandIn.LOGIN, StandIn.PASSWORD));
		assertEquals(PeerNameActivity.class, naming.getClass());

		// Confirming with no name entered shows the PeerNameActivity_16 alert and leaves the
		// naming screen open.
		naming.findViewById(R.id.confirmButton).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(naming.getString(R.string.PeerNameActivity_16), shadowOf(alert).getMessage().toString());

		((EditText) naming.findViewById(R.id.cellNameInput)).setText("phone");
		naming.findViewById(R.id.confirmButton).performClick();
		Activity home = OnlineApp.next(naming);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(Peer.isConnected());
		// The entered name becomes the running peer's device name.
		assertEquals("phone", Peer.getRunningInstance().getSettings().getDeviceName());
		assertEquals(StandIn.LOGIN, ((TextView) home.findViewById(R.id.homeUsername)).getText().toString());
	}

	@Test
	public void logsInOnANamedDeviceAndRefusesAWrongPassword() throws Exception {
		// this device was named at an earlier login
		app.standIn.createPeer(StandIn.PASSWORD);

		LoginActivity form = OnlineApp.submit(StandIn.LOGIN, "wrong");
		// The refusal arrives asynchronously, so the test waits for the alert before checking its
		// text and that Peer is not connected.
		OnlineApp.waitFor("the login is refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(form.getString(R.string.LoginActivity_18), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Peer.isConnected());

		((EditText) form.findViewById(R.id.passwordInput)).setText(StandIn.PASSWORD);
		// The same form is used again, now with the right password.
		form.findViewById(R.id.loginOkButton).performClick();
		HomeActivity home = (HomeActivity) OnlineApp.next(form);
		assertEquals(StandIn.LOGIN, ((TextView) home.findViewById(R.id.homeUsername)).getText().toString());
		assertEquals("desk", ((TextView) home.findViewById(R.id.homeDetails)).getText().toString());
		// the gallery: no other device of the account yet, and the cloud drive online
		Gallery gallery = SdCardOfflineTest.find(home.getWindow().getDecorView(), Gallery.class);
		assertEquals(80, ((Node) gallery.getItemAtPosition(0)).type);
		// The second gallery item is the cloud drive, named Teradisk, with the NodeBuilder_55
		// description.
		Node teradisk = (Node) gallery.getItemAtPosition(1);
		assertEquals("Teradisk", teradisk.name);
		assertEquals(home.getString(R.string.NodeBuilder_55), teradisk.description);
	}

	@Test
	public void logsOutAndOffersTheLoginFormWithTheUserRemembered() throws Exception {
		HomeActivity home = OnlineApp.logIn();
		Menu menu = new RoboMenu(home);
		home.onPrepareOptionsMenu(menu);
		// The same item 104 is titled HomeActivity_2 while connected and HomeActivity_3 once
		// logged out.
		assertEquals(home.getString(R.string.HomeActivity_2), menu.findItem(104).getTitle());
		home.onOptionsItemSelected(menu.findItem(104));
		// The logout counts as done only when Peer has disconnected and the connect button is
		// visible.
		OnlineApp.waitFor("logged out", () -> !Peer.isConnected() && home.findViewById(R.id.connectCurlButton).getVisibility() == View.VISIBLE);

		home.onPrepareOptionsMenu(menu);
		assertEquals(home.getString(R.string.HomeActivity_3), menu.findItem(104).getTitle());
		home.onOptionsItemSelected(menu.findItem(104));
		// Selecting the item again opens the form on its first child, with both the user name and
		// the password kept.
		Activity form = OnlineApp.next(home);
		assertEquals(LoginActivity.class, form.getClass());
		assertEquals(0, ((ViewSwitcher) form.findViewById(R.id.loginView)).getDisplayedChild());
		assertEquals(StandIn.LOGIN, ((EditText) form.findViewById(R.id.usernameInput)).getText().toString());
		assertEquals(StandIn.PASSWORD, ((EditText) form.findViewById(R.id.passwordInput)).getText().toString());
	}

	@Test
	public void logsInOnATabletWithoutAMobileNetwork() throws Exception {
		// a Wi-Fi-only tablet, not on Wi-Fi: it has no mobile network at all
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info for TYPE_MOBILE removes the mobile network, and the login must still
		// connect.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		OnlineApp.logIn();
		assertTrue(Peer.isConnected());
	}
}
