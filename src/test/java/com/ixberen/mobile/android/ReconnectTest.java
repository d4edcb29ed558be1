/*
 * Opens the SD card from Home and stops the server, then waits for the browser to ask for the
 * login screen. The server restarts before that screen is built. The login screen must log in
 * without help, start the browser again and leave the Peer connected.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixberen.client.api.Peer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The connection drops while a screen is open; the login screen logs in again by itself and returns to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void logsInAgainAndReturnsToTheScreen() throws Exception {
		Activity browser = OnlineApp.open(OnlineApp.logIn(), TApplication.getRString(R.string.fs_cat_name_Sdcard));
		assertEquals(NetworkNavigatorActivity.class, browser.getClass());

		app.standIn.stop();
		// Waits here, before the restart, until the browser asks for the login screen.
		Intent toLogin = OnlineApp.started(browser);
		// Restarted on the same folder, so the account's data is there for the new login.
		app.startServer();
		Activity login = OnlineApp.start(toLogin);
		assertEquals(LoginActivity.class, login.getClass());
		Activity back = OnlineApp.next(login);
		assertEquals(NetworkNavigatorActivity.class, back.getClass());
		assertTrue(Peer.isConnected());
	}
}
