/*
 * Robolectric test of the device browser on the host's external storage, without the OnlineApp
 * rule and so with no server. It also holds view helpers that other tests share. The test writes a
 * text file, a folder and an mp3 to the card and opens Home from the login form. After agreeing to
 * the EULA it opens the SD card, then views, inspects, renames, deletes and copies files through
 * the action dialogs. tap sends a down and an up touch, row maps a name to a laid-out list row,
 * and find searches a view tree for the first view of a class.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.mobile.android.data.Node;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Offline on the SD card, from the login form's "Open SD card": Home's EULA cover is agreed
 * to, the SD card in the gallery opens the device browser on the host's external storage, and a
 * file's action dialog opens, shows, renames and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardOfflineTest {

	@Test
	public void browsesTheSdCardOffline() throws Exception {
		File sdcard = Environment.getExternalStorageDirectory();
		File notes = new File(sdcard, "notes.txt");
		// try-with-resources closes the writer, so "hello" is on disk before the app lists the
		// card.
		try (FileWriter w = new FileWriter(notes)) {
			w.write("hello");
		}
		File music = new File(sdcard, "Music");
		music.mkdir();
		File tune = new File(sdcard, "tune.mp3");
		Files.write(tune.toPath(), "tune".getBytes("UTF-8"));
		// what a device has and the host lacks: the card's size, and a viewer for text files
		ShadowStatFs.registerStats(sdcard, 2000, 500, 500);
		CloudApp.viewer("text/*");

		Activity login = StartTest.launch();
		login.findViewById(R.id.openSdcardButton).performClick();
		Intent homeIntent = shadowOf(login).getNextStartedActivity();
		String home = login.getPackageManager().resolveActivity(homeIntent, 0).activityInfo.name;
		Activity homeScreen = Robolectric.buildActivity(Class.forName(home).asSubclass(Activity.class), homeIntent)
				.setup().get();

		// the EULA cover on first start
		Gallery gallery = find(homeScreen.getWindow().getDecorView(), Gallery.class);
		assertEquals(View.VISIBLE, homeScreen.findViewById(R.id.coverScreen).getVisibility());
		assertFalse(gallery.isEnabled());
		homeScreen.findViewById(R.id.agreeButton).performClick();
		assertEquals("1", homeScreen.getSharedPreferences("EulaDisplay", 0).getString("eula_agreed_", null));
		assertEquals(View.GONE, homeScreen.findViewById(R.id.coverScreen).getVisibility());
		assertTrue(gallery.isEnabled());

		// Counts up from 0 to the first gallery node named as the SD card.
		int card = 0;
		while (!((Node) gallery.getItemAtPosition(card)).name.equals(homeScreen.getString(R.string.fs_cat_name_Sdcard)))
			card++;
		gallery.setSelection(card);
		ShadowLooper.idleMainLooper();
		gallery.performItemClick(gallery.getSelectedView(), card, gallery.getItemIdAtPosition(card));
		Intent[] browse = new Intent[1];
		// The click's intent can be posted later, so it is waited for instead of read once.
		OnlineApp.waitFor("the device browser starts", () -> (browse[0] = shadowOf(homeScreen).getNextStartedActivity()) != null);
		assertEquals(NetworkNavigatorActivity.class.getName(), browse[0].getComponent().getClassName());
		NetworkNavigatorActivity browser = Robolectric.buildActivity(NetworkNavigatorActivity.class, browse[0]).setup().get();
		ListView list = browser.getListView();

		OnlineApp.tap(list, "notes.txt");
		tap(ShadowDialog.getLatestDialog(), R.id.execFileButton);
		// Read right after the tap, since tap(Dialog, int) has already idled the looper.
		Intent open = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals(Uri.fromFile(notes), open.getData());

		OnlineApp.tap(list, "notes.txt");
		Dialog actions = ShadowDialog.getLatestDialog();
		// The action dialog stays open under the dialog this button opens, so both are closed
		// later, the newer one first.
		tap(actions, R.id.blutoothButton);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) info.findViewById(R.id.fidFilename)).getText().toString().endsWith("notes.txt"));
		tap(info, R.id.close);
		tap(actions, R.id.closeButton);

		OnlineApp.tap(list, "notes.txt");
		tap(ShadowDialog.getLatestDialog(), R.id.renameButton);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nodeNameInput)).setText("plans.txt");
		tap(rename, R.id.confirmButton);
		File plans = new File(sdcard, "plans.txt");
		// Both the disk and the list must show the new name before the test goes on.
		OnlineApp.waitFor("renamed", () -> plans.exists() && !notes.exists() && row(list, "plans.txt") != null);

		OnlineApp.tap(list, "plans.txt");
		tap(ShadowDialog.getLatestDialog(), R.id.deleteButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OnlineApp.waitFor("deleted", () -> !plans.exists() && row(list, "plans.txt") == null);

		// copied, and pasted into another folder of the card
		OnlineApp.tap(list, "tune.mp3");
		tap(ShadowDialog.getLatestDialog(), R.id.copyButton);
		OnlineApp.tap(list, "Music");
		// The button is found by its label, not by an id.
		DeviceToDeviceTest.tapButton(browser, browser.getString(R.string.NetworkNavigatorActivity_12));
		// Runs the services that the paste started, so the copy is done before arrives checks the
		// file.
		OnlineApp.runServices();
		DeviceToDeviceTest.arrives(new File(music, "tune.mp3"), Files.readAllBytes(tune.toPath()));
	}

	/**
	 * A TButton2 reacts to touch events, not to performClick, so it gets a touch tap; any other
	 * view is clicked. The idle that follows runs what the click posted, such as the next dialog.
	 */
	static void tap(Dialog dialog, int id) {
		View v = dialog.findViewById(id);
		if (v instanceof TButton2)
			tap(v);
		else
			v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger's tap: the app's rows and TButton2s click on their own touch events. */
	static void tap(View v) {
		// Down and up at the same time and at (5, 5) inside the view make one short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Searches only the laid-out rows: child i shows adapter item getFirstVisiblePosition() + i,
	 * so with the list scrolled to item 3, child 0 is item 3. Returns null for a name not on
	 * screen.
	 */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((Node) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).name.equals(name))
				return list.getChildAt(i);
		return null;
	}

	/**
	 * Depth first, the view itself before its children; returns the first match, or null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		// The instanceof in the condition ends the loop at once for views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
