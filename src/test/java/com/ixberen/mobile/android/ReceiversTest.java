/*
 * Robolectric tests of what the app receives as broadcasts. The push test logs in and runs the
 * services that register for pushes, then logs out. Desk asks the server to wake the phone, and
 * the push is delivered as the broadcast the app would get; the app must then log the same device
 * in again. The Wi-Fi test marks Wi-Fi connected and takes the app's locks, then broadcasts a
 * disconnected state. It checks that both the wake lock and the Wi-Fi lock are released.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.Menu;

import com.ixberen.client.api.Device;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.StandIn;
import com.ixberen.mobile.android.c2dm.messages.WakeupMessage;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * What reaches the app from outside: a wake-up push and a Wi-Fi disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void aWakeUpPushLogsTheSavedAccountIn() throws Exception {
		HomeActivity home = OnlineApp.logIn();
		// after its login the app registers for pushes and sends its registration id to the server
		OnlineApp.runServices();
		// The phone's peer id, kept to check that the push logs in the same device and not a new
		// one.
		int phone = Peer.getRunningInstance().getSettings().getPeerUID();
		Menu menu = new RoboMenu(home);
		// Prepared first so that the menu holds the activity's items before one is looked up by
		// id.
		home.onPrepareOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(104));
		OnlineApp.waitFor("logged out", () -> !Peer.isConnected());

		// another device of the account asks to wake the phone up: the server has a registration to push to
		app.asDesk(desk -> Device.getNetwork()[0].wakeUp(false));

		// the push, as the push service delivers it
		WakeupMessage push = new WakeupMessage(phone);
		// The account's login is put into the push data the app receives.
		push.setUsername(StandIn.LOGIN);
		Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The receive action, with the app's package as category, is how the broadcast is
		// addressed to the app.
		received.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		// toParamsMap keys carry a "data." prefix, which is cut off for the extras: "data.x"
		// becomes "x".
		for (Map.Entry<String, String> data : push.toParamsMap().entrySet())
			received.putExtra(data.getKey().substring("data.".length()), data.getValue());
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		// Services are run in every round, since what the broadcast starts runs only when
		// runServices is called.
		OnlineApp.waitFor("logged in again", () -> {
			OnlineApp.runServices();
			return Peer.isConnected();
		});
		assertEquals(phone, Peer.getRunningInstance().getSettings().getPeerUID());
	}

	@Test
	public void aWifiDisconnectReleasesTheLocks() throws Exception {
		Context context = StartTest.launch();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Puts a connected Wi-Fi network into the shadow's connectivity state before the lock is
		// taken.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		TApplication.getInstance().lockWifi();
		// The most recently created wake lock, taken here by lockWifi.
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wake.isHeld());
		assertEquals(1, shadowOf(wifi).getActiveLockCount());

		Intent disconnected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		disconnected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		context.sendBroadcast(disconnected);
		// The receiver runs on the main looper, so the broadcast has no effect until the looper is
		// idled.
		ShadowLooper.idleMainLooper();
		assertFalse(wake.isHeld());
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
	}
}
