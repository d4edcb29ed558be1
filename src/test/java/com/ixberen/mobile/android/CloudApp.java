package com.ixberen.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.client.api.Peer;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.values.CONST;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import standin.Server;

/**
 * For the app's cloud tests, as a rule: the stand-in server where the app dials it (server.example, which surefire's
 * hosts file puts on this machine, port 38000) with one account, and the app logged in through its own login form up
 * to Home. Robolectric starts no activity or service that the app asks for: next() and runServices() do the host's
 * part.
 */
class CloudApp extends ExternalResource {

	private final TemporaryFolder dir = new TemporaryFolder();
	File data;
	Server server;

	@Override
	protected void before() throws IOException {
		// what a device has and the host lacks: an SD card, mounted, and its size
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 500);
		dir.create();
		File accounts = dir.newFile("accounts.txt");
		Files.write(accounts.toPath(), "alice\tsecret\tAlice Example\talice@mail.example\n".getBytes("UTF-8"));
		data = dir.newFolder("data");
		server = new Server(CONST.PORT, accounts, data, 0);
		server.start();
	}

	/** A file or folder of the account's cloud drive, as the stand-in keeps it. */
	File drive(String path) {
		return new File(data, "alice/drive/" + path);
	}

	/**
	 * Logs the account in through the login form, naming this device "phone" on the first login: Home, with its EULA
	 * cover agreed to.
	 */
	static HomeActivity logIn() throws Exception {
		Activity form = StartTest.launch();
		((EditText) form.findViewById(R.id.usernameInput)).setText("alice");
		((EditText) form.findViewById(R.id.passwordInput)).setText("secret");
		form.findViewById(R.id.loginOkButton).performClick();
		Activity next = next(form);
		if (next instanceof PeerNameActivity) {
			((EditText) next.findViewById(R.id.cellNameInput)).setText("phone");
			next.findViewById(R.id.confirmButton).performClick();
			next = next(next);
		}
		next.findViewById(R.id.agreeButton).performClick();
		shadowOf(next).clearNextStartedActivities();
		return (HomeActivity) next;
	}

	/** The node of that name tapped in Home's gallery, and the screen it opens. */
	static Activity open(HomeActivity home, String name) throws Exception {
		Gallery gallery = SdCardOfflineTest.find(home.getWindow().getDecorView(), Gallery.class);
		int[] at = new int[1];
		waitFor(name + " shows on Home", () -> {
			for (at[0] = 0; at[0] < gallery.getCount(); at[0]++)
				if (((Node) gallery.getItemAtPosition(at[0])).name.equals(name))
					return true;
			return false;
		});
		gallery.setSelection(at[0]);
		ShadowLooper.idleMainLooper();
		gallery.performItemClick(gallery.getSelectedView(), at[0], gallery.getItemIdAtPosition(at[0]));
		return next(home);
	}

	/** What a device has and the host lacks: a viewer for these types. */
	static void viewer(String... types) throws IntentFilter.MalformedMimeTypeException {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String type : types)
			filter.addDataType(type);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** The first view under v (v too) that is of that kind, or null. */
	static View find(View v, Predicate<View> which) {
		if (which.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), which);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A text view under v that reads this text, or null. */
	static View text(View v, String text) {
		return find(v, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
	}

	/** A button of the app's own kind (TButton2) that reads this text, under the view. */
	static View button(View v, String text) {
		return find(v, b -> b instanceof TButton2 && text(b, text) != null);
	}

	/** The node of that name tapped in the list, once it is listed. */
	static void tap(ListView list, String name) throws InterruptedException {
		// a frame, so that the rows show what the adapter holds now
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		waitFor(name + " is listed", () -> SdCardOfflineTest.row(list, name) != null);
		SdCardOfflineTest.tap(SdCardOfflineTest.row(list, name));
	}

	/** The activity that the app starts next (within 10 s), started as the host starts it. */
	static Activity next(Activity from) throws Exception {
		Intent[] started = new Intent[1];
		waitFor("an activity is started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	static Activity start(Intent intent) throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * The app works on threads and posts back, some of it later: runs the main looper, its clock going as the real one
	 * does, until done, for 10 s at most.
	 */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean();) {
			assertTrue(what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Runs the services that the app has started since the last call, in the order it started them. */
	static void runServices() throws Exception {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Class<? extends Service> service = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, i).create().startCommand(0, 1);
		}
	}

	@Override
	protected void after() {
		try {
			if (Peer.isConnected())
				Peer.getRunningInstance().disconnect();
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			dir.delete();
		}
	}
}
