/*
 * JUnit rule that gives each online test a StandIn server in the rule's temporary folder and an SD
 * card on the host, and takes them down afterwards: after() disconnects the app's Peer before
 * stopping the server and deleting the folder. The static helpers act as both the user and the
 * Android host. submit and logIn go through the login screens. next, started and start turn the
 * intents an activity asks for into built activities. select, open, longPress and tap act on
 * Home's gallery and on lists. Every wait goes through waitFor, which runs the main looper so that
 * what the app's threads post back gets done.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.SettingsManager;
import com.ixberen.client.api.StandIn;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.values.CONST;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * For the app's online tests, as a rule: a temporary folder with the stand-in server where the app dials it
 * (server.example, which surefire's hosts file puts on this machine, port 38000) with StandIn's account, and the app
 * logged in through its own login form up to Home. Robolectric starts no activity or service that the app asks for:
 * next() and runServices() do the host's part.
 */
class OnlineApp extends TemporaryFolder {

	/**
	 * Replaced by each startServer call, so after() stops only the latest server; a test that
	 * restarts the server stops the old one first.
	 */
	StandIn standIn;

	@Override
	protected void before() throws Throwable {
		// The folder must exist before startServer, which puts the server's data under getRoot().
		super.before();
		// what a device has and the host lacks: an SD card, mounted, and its size
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 2000 blocks for the card, 500 of them free and 500 available, so the app reads
		// a nonzero size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 500);
		startServer();
	}

	@Override
	protected void after() {
		// after() may not throw checked exceptions, so any failure here is rethrown as an
		// AssertionError and fails the test.
		try {
			if (Peer.isConnected())
				Peer.getRunningInstance().disconnect();
			standIn.stop();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The folder is deleted last, once the server that keeps its data there has stopped.
		super.after();
	}

	/**
	 * The stand-in on the app's port; its data stays in the folder when it is started again.
	 */
	void startServer() throws IOException {
		// Reuses getRoot(), so a server started after stop() finds the account's data from the
		// first one.
		standIn = new StandIn(getRoot(), CONST.PORT);
		// StandIn gives the library a settings folder of its own; the app keeps its settings in its files folder
		SettingsManager.setSoftwareHome(RuntimeEnvironment.getApplication().getFilesDir().getPath());
	}

	interface Job {
		void run(Peer desk) throws Exception;
	}

	/**
	 * Does the job as another device of the account: "desk", the library in this JVM with its own settings, logged in
	 * for the job. The app's settings are its own again afterwards.
	 */
	void asDesk(Job job) throws Exception {
		// Switched before connecting, so desk's login neither reads nor overwrites the app's saved
		// settings; desk's folder lives under getRoot() and is deleted with it.
		SettingsManager.setSoftwareHome(new File(getRoot(), "desk").getPath());
		Peer desk = standIn.connect();
		job.run(desk);
		desk.disconnect();
		// Restored so that the app's next login reads its settings from its files folder again.
		SettingsManager.setSoftwareHome(RuntimeEnvironment.getApplication().getFilesDir().getPath());
	}

	/**
	 * The app started, its login form filled in and sent.
	 */
	static LoginActivity submit(String login, String password) throws Exception {
		// StartTest.launch must return the login form for this cast to hold.
		LoginActivity form = (LoginActivity) StartTest.launch();
		((EditText) form.findViewById(R.id.usernameInput)).setText(login);
		((EditText) form.findViewById(R.id.passwordInput)).setText(password);
		// The click only asks for the next activity; callers hand the form to next() to build it.
		form.findViewById(R.id.loginOkButton).performClick();
		return form;
	}

	/**
	 * Logs the account in; on the first login this device is named "phone". Home, with its EULA cover agreed to (the
	 * instructions that Home opens on its first start online are left unopened).
	 */
	static HomeActivity logIn() throws Exception {
		Activity next = next(submit(StandIn.LOGIN, StandIn.PASSWORD));
		// Only when the app asks for a device name is "phone" entered and the following screen
		// taken; otherwise next is already Home.
		if (next instanceof PeerNameActivity) {
			((EditText) next.findViewById(R.id.cellNameInput)).setText("phone");
			next.findViewById(R.id.confirmButton).performClick();
			next = next(next);
		}
		next.findViewById(R.id.agreeButton).performClick();
		// Drops what Home asked to start on its first start, so a later next(home) returns what
		// the test's own action starts.
		shadowOf(next).clearNextStartedActivities();
		return (HomeActivity) next;
	}

	/**
	 * The activity that the app starts next, started as the host starts it.
	 */
	static Activity next(Activity from) throws Exception {
		// Split in two so that a test can act between the request and the start, as ReconnectTest
		// does when it restarts the server.
		return start(started(from));
	}

	/**
	 * What the app asks to start next.
	 */
	static Intent started(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null result must
		// be kept; the one-element array lets the lambda hand it out.
		waitFor("an activity is started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	static Activity start(Intent intent) throws Exception {
		// Resolves the intent through the app's manifest. An intent that no activity takes makes
		// resolveActivity return null, and this line then throws.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup() takes the activity through create, start, postCreate, resume and visible, as a
		// launch does.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Home's gallery, once it shows a node of that name, with that node selected.
	 */
	static Gallery select(HomeActivity home, String name) throws Exception {
		Gallery gallery = SdCardOfflineTest.find(home.getWindow().getDecorView(), Gallery.class);
		int[] at = new int[1];
		waitFor(name + " shows on Home", () -> {
			// Each check rescans from position 0, because the adapter can change between checks;
			// at[0] ends on the first matching node.
			for (at[0] = 0; at[0] < gallery.getCount(); at[0]++)
				if (((Node) gallery.getItemAtPosition(at[0])).name.equals(name))
					return true;
			return false;
		});
		gallery.setSelection(at[0]);
		// Runs what the selection posted to the main looper before callers read the selected view.
		ShadowLooper.idleMainLooper();
		return gallery;
	}

	/**
	 * The node of that name tapped on Home, and the screen that it opens.
	 */
	static Activity open(HomeActivity home, String name) throws Exception {
		Gallery gallery = select(home, name);
		int at = gallery.getSelectedItemPosition();
		gallery.performItemClick(gallery.getSelectedView(), at, gallery.getItemIdAtPosition(at));
		return next(home);
	}

	/**
	 * A long press on the node of that name on Home: the gallery's own handling of it, then the menu that the app
	 * builds for the node, as Android builds it to show.
	 */
	static ContextMenuBuilder longPress(HomeActivity home, String name) throws Exception {
		Gallery gallery = select(home, name);
		// The listener is called directly. Without one, getOnItemLongClickListener() gives null
		// and this throws.
		gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(), gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
		ContextMenuBuilder menu = new ContextMenuBuilder(home);
		// No menu info is passed, so the gallery and its selection are all the app is given to
		// build the menu from.
		home.onCreateContextMenu(menu, gallery, null);
		return menu;
	}

	/**
	 * The row of that name tapped, once the list shows it.
	 */
	static void tap(ListView list, String name) throws InterruptedException {
		// a frame, so that the rows show what the adapter holds now
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// row searches only the rows laid out on screen, so a name scrolled out of view is never
		// found and the wait fails.
		waitFor(name + " is listed", () -> SdCardOfflineTest.row(list, name) != null);
		SdCardOfflineTest.tap(SdCardOfflineTest.row(list, name));
	}

	/**
	 * The app works on threads and posts back: runs the main looper until done, for 20 s at most.
	 */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before anything else, so one that already holds returns at
		// once. Each round then idles the main looper and sleeps 20 ms, leaving time for
		// background threads to post.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean();) {
			// After 20 000 ms the assertion fails with the description, e.g. "the devices are
			// listed".
			assertTrue(what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the services that the app has started since the last call, in the order it started them. An IntentService
	 * does its work here and now, where a device would do it on a thread of the service's.
	 */
	static void runServices() {
		try {
			// Each intent is removed as it is read, so a service started while another runs is
			// picked up in the same loop and none runs twice.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				// Needs explicit intents: getComponent() must name the class.
				Class<? extends Service> service = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
				// An IntentService's work runs through handleIntent on this thread; any other
				// service gets onStartCommand with flags 0 and start id 1.
				if (IntentService.class.isAssignableFrom(service))
					Robolectric.buildIntentService(service.asSubclass(IntentService.class), i).create().handleIntent();
				else
					Robolectric.buildService(service, i).create().startCommand(0, 1);
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

}
