package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.mobile.android.data.Node;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Folders and files managed in the cloud browser: new folder, rename, info, sort, copy and cut with paste,
 * delete; each changes the stand-in's drive and the listing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudManageTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	/**
	 * Names in adapter order, not in the order of the visible child views.
	 */
	private static String[] names(ListView list) {
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Node) list.getItemAtPosition(i)).name;
		return names;
	}

	/**
	 * A Back key press, which in the browser leaves the current folder for its parent.
	 */
	private static void back(IDiskNavigatorActivity browser) {
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The button is found by its localized label anywhere in the window, so the label resources
	 * must match the shown text.
	 */
	private static void button(IDiskNavigatorActivity browser, int text) {
		SdCardOfflineTest.tap(CloudApp.button(browser.getWindow().getDecorView(), browser.getString(text)));
	}

	/** plan.txt put on the clipboard with the action dialog's button, then pasted into a folder of the namespace. */
	private static void pasteInto(IDiskNavigatorActivity browser, int clipButton, String folder) throws Exception {
		// Precondition: the list shows a folder holding plan.txt, and the target folder is empty
		// in the parent of that folder.
		ListView list = browser.getListView();
		OnlineApp.tap(list, "plan.txt");
		// The action dialog's copy or move button puts the file on the clipboard.
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), clipButton);
		back(browser);
		OnlineApp.tap(list, folder);
		// The target folder is empty at each call (Archive from the start, Plans as just made), so
		// a count of 0 shows it has opened.
		OnlineApp.waitFor(folder + " is open", () -> list.getCount() == 0);
		// The browser's paste button drops the clipboard's file into the open folder.
		button(browser, R.string.IDiskNavigatorActivity_11);
		OnlineApp.waitFor("the pasted file is listed", () -> SdCardOfflineTest.row(list, "plan.txt") != null);
	}

	@Test
	public void managesFoldersAndFiles() throws Exception {
		File notes = CloudApp.drive(app, "My Documents/Work/notes.txt");
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "hello".getBytes("UTF-8"));
		// notes.txt is 5 bytes and dated at 1000000000000 ms, while big.bin is 100 bytes and
		// written later, so name, size and date orderings can place different files first.
		notes.setLastModified(1000000000000L);
		Files.write(CloudApp.drive(app, "My Documents/Work/big.bin").toPath(), new byte[100]);
		CloudApp.drive(app, "My Documents/Archive").mkdirs();

		IDiskNavigatorActivity browser = (IDiskNavigatorActivity) OnlineApp.open(OnlineApp.logIn(), "Teradisk");
		ListView list = browser.getListView();
		OnlineApp.tap(list, "My Documents");
		OnlineApp.waitFor("the namespace is listed", () -> SdCardOfflineTest.row(list, "Work") != null);

		// new folder, with comments
		button(browser, R.string.IDiskNavigatorActivity_12);
		// The new-folder dialog is the latest one shown.
		Dialog newFolder = ShadowDialog.getLatestDialog();
		((EditText) newFolder.findViewById(R.id.nodeNameInput)).setText("Plans");
		((EditText) newFolder.findViewById(R.id.commentsInput)).setText("next year");
		SdCardOfflineTest.tap(newFolder, R.id.confirmButton);
		OnlineApp.waitFor("the new folder is listed", () -> SdCardOfflineTest.row(list, "Plans") != null);
		assertTrue(CloudApp.drive(app, "My Documents/Plans").isDirectory());

		// sort by name, size and date
		OnlineApp.tap(list, "Work");
		// Waiting for both entries stops the sort from running on a partial list.
		OnlineApp.waitFor("the folder is listed", () -> list.getCount() == 2 && SdCardOfflineTest.row(list, "notes.txt") != null);
		shadowOf(browser).clickMenuItem(107);
		assertEquals("big.bin", names(list)[0]);
		shadowOf(browser).clickMenuItem(109);
		assertEquals("notes.txt", names(list)[0]);
		shadowOf(browser).clickMenuItem(108);
		assertEquals("notes.txt", names(list)[0]);

		// info
		OnlineApp.tap(list, "notes.txt");
		// The action dialog's blutoothButton opens the info dialog checked below.
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.blutoothButton);
		Dialog info = ShadowDialog.getLatestDialog();
		String shown = ((TextView) info.findViewById(R.id.fidFilename)).getText().toString();
		// endsWith allows a path before the name; the shown text is the failure message.
		assertTrue(shown, shown.endsWith("notes.txt"));
		SdCardOfflineTest.tap(info, R.id.close);

		// rename, with comments
		OnlineApp.tap(list, "notes.txt");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.renameButton);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nodeNameInput)).setText("plan.txt");
		((EditText) rename.findViewById(R.id.commentsInput)).setText("draft");
		SdCardOfflineTest.tap(rename, R.id.confirmButton);
		OnlineApp.waitFor("renamed", () -> SdCardOfflineTest.row(list, "plan.txt") != null);
		assertTrue(CloudApp.drive(app, "My Documents/Work/plan.txt").isFile());
		// A rename leaves no file under the old name.
		assertFalse(notes.exists());

		// copy, then paste into Archive
		pasteInto(browser, R.id.copyButton, "Archive");
		assertTrue(CloudApp.drive(app, "My Documents/Archive/plan.txt").isFile());
		// Copy keeps the source: Work still holds plan.txt.
		assertTrue(CloudApp.drive(app, "My Documents/Work/plan.txt").isFile());

		// cut, then paste into Plans
		pasteInto(browser, R.id.moveButton, "Plans");
		// The browser is still in Archive after the copy, so this cut takes Archive's plan.txt
		// into Plans.
		assertTrue(CloudApp.drive(app, "My Documents/Plans/plan.txt").isFile());
		assertFalse(CloudApp.drive(app, "My Documents/Archive/plan.txt").exists());

		// delete, once confirmed: big.bin's delete cancelled, then plan.txt's confirmed
		back(browser);
		// Back went from Plans to My Documents; Work still holds the copied-from plan.txt and
		// big.bin.
		OnlineApp.tap(list, "Work");
		OnlineApp.tap(list, "big.bin");
		// Delete asks for confirmation; the negative button below leaves big.bin in place.
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.deleteButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		OnlineApp.tap(list, "plan.txt");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.deleteButton);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only plan.txt's delete was confirmed, so only its row goes.
		OnlineApp.waitFor("deleted", () -> SdCardOfflineTest.row(list, "plan.txt") == null);
		assertFalse(CloudApp.drive(app, "My Documents/Work/plan.txt").exists());
		assertTrue(CloudApp.drive(app, "My Documents/Work/big.bin").isFile());
	}
}
