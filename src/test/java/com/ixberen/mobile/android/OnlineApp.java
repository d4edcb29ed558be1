package com.ixberen.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.ixberen.client.api.Peer;
import com.ixberen.client.api.SettingsManager;
import com.ixberen.client.api.StandIn;
import com.ixberen.mobile.android.values.CONST;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * For the app's online tests: the stand-in server where the app dials it (server.example, which surefire's hosts file
 * puts on this machine, port 38000) with StandIn's account, and the app logged in through its own login form up to
 * Home. Robolectric starts no activity or service that the app asks for: next() and runServices() do the host's part.
 */
class OnlineApp {

	final File dir;
	StandIn standIn;

	OnlineApp(File dir) throws IOException {
		this.dir = dir;
		// what a device has and the host lacks: the SD card's size
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 500);
		startServer();
	}

	/**
	 * The stand-in on the app's port; its data stays in dir when it is started again.
	 */
	void startServer() throws IOException {
		standIn = new StandIn(dir, CONST.PORT);
		// StandIn gives the library a settings folder of its own; the app keeps its settings in its files folder
		SettingsManager.setSoftwareHome(RuntimeEnvironment.getApplication().getFilesDir().getPath());
	}

	/**
	 * The app started, its login form filled in and sent.
	 */
	static LoginActivity submit(String login, String password) throws Exception {
		LoginActivity form = (LoginActivity) StartTest.launch();
		((EditText) form.findViewById(R.id.usernameInput)).setText(login);
		((EditText) form.findViewById(R.id.passwordInput)).setText(password);
		form.findViewById(R.id.loginOkButton).performClick();
		return form;
	}

	/**
	 * Logs the account in; on the first login this device is named "phone". Home, with its EULA cover agreed to (the
	 * instructions that Home opens on its first start online are left unopened).
	 */
	static HomeActivity logIn() throws Exception {
		Activity next = next(submit(StandIn.LOGIN, StandIn.PASSWORD));
		if (next instanceof PeerNameActivity) {
			((EditText) next.findViewById(R.id.cellNameInput)).setText("phone");
			next.findViewById(R.id.confirmButton).performClick();
			next = next(next);
		}
		next.findViewById(R.id.agreeButton).performClick();
		shadowOf(next).clearNextStartedActivities();
		return (HomeActivity) next;
	}

	/**
	 * The activity that the app starts next (within 10 s), started as the host starts it.
	 */
	static Activity next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		waitFor("an activity is started", 10, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		String name = from.getPackageManager().resolveActivity(started[0], 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started[0]).setup().get();
	}

	/**
	 * The app works on threads and posts back: runs the main looper until done, for the given seconds at most.
	 */
	static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean();) {
			assertTrue(what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the services that the app has started since the last call, in the order it started them.
	 */
	static void runServices() throws Exception {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Class<? extends Service> service = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, i).create().startCommand(0, 1);
		}
	}

	void stop() throws IOException {
		if (Peer.isConnected()) {
			try {
				Peer.getRunningInstance().disconnect();
			} catch (Exception e) {
			}
		}
		standIn.stop();
	}
}
