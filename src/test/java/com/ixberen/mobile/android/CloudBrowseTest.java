package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ixberen.mobile.android.data.Node;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud drive ("Teradisk") from Home: its namespaces, then folders and files with their details; a file opens
 * its action dialog, and Back walks up.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBrowseTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void browsesNamespacesFoldersAndFiles() throws Exception {
		// The drive is seeded before login so the first listing already holds it.
		File notes = CloudApp.drive(app, "My Documents/Work/notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "hello".getBytes("UTF-8"));
		CloudApp.drive(app, "Photos").mkdirs();

		IDiskNavigatorActivity browser = (IDiskNavigatorActivity) OnlineApp.open(OnlineApp.logIn(), "Teradisk");
		ListView list = browser.getListView();
		// Photos appears only at the namespace level, so its row shows the first listing has
		// arrived.
		OnlineApp.waitFor("the namespaces are listed", () -> SdCardOfflineTest.row(list, "Photos") != null);
		OnlineApp.tap(list, "My Documents");
		OnlineApp.tap(list, "Work");
		OnlineApp.waitFor("the folder is listed", () -> SdCardOfflineTest.row(list, "notes.txt") != null);
		// notes.txt is the only entry in Work, so it sits at position 0.
		Node file = (Node) list.getItemAtPosition(0);
		// Five is the byte count of "hello" in UTF-8.
		assertEquals(5, file.lentgh);
		assertEquals(notes.lastModified(), file.lastModified);

		OnlineApp.tap(list, "notes.txt");
		Dialog actions = ShadowDialog.getLatestDialog();
		assertTrue(actions instanceof IDiskActionDialog && actions.isShowing());
		// Closing the dialog before Back keeps the key event going to the browser.
		SdCardOfflineTest.tap(actions, R.id.closeButton);

		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back leaves Work for My Documents, whose listing holds the Work row.
		OnlineApp.waitFor("Back shows the namespace", () -> SdCardOfflineTest.row(list, "Work") != null);
	}
}
