/*
 * Seeds the drive with two folders and two files, logs in, and starts the search activity as the
 * system's search dialog would. That start is an ACTION_SEARCH intent carrying a query. One found
 * file is saved to the SD card through its action dialog and the transfer service. One found
 * folder is opened in the cloud browser. The browser's own search form is then filled and run, and
 * its one match is checked by absolute path.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixberen.client.api.IFile;
import com.ixberen.mobile.android.data.Node;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Search. The query the system's search dialog hands the searchable activity lists the cloud's matches; a folder
 * found opens in the cloud browser, a file its action dialog, whose "save to SD card" saves it. The cloud browser's own
 * search form lists matches too.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void findsFilesAndFoldersByPartOfTheirName() throws Exception {
		// The query "ac" matches this file ("ACDC", "Back", "Black") and the Acoustic folder, but
		// not Music, My Documents or live.mp3, so two results are expected.
		File song = CloudApp.drive(app, "My Documents/Music/ACDC - Back in Black.mp3");
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), "riff".getBytes("UTF-8"));
		File live = CloudApp.drive(app, "My Documents/Acoustic/live.mp3");
		live.getParentFile().mkdirs();
		Files.write(live.toPath(), "strings".getBytes("UTF-8"));
		// The login comes before the search activity is started.
		HomeActivity home = OnlineApp.logIn();

		// what the system's search dialog sends the searchable activity
		Intent query = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchNavigatorActivity.class);
		query.putExtra(SearchManager.QUERY, "ac");
		// The activity is started straight from the intent, not through Home.
		SearchNavigatorActivity results = (SearchNavigatorActivity) OnlineApp.start(query);
		ListView list = results.getListView();
		// Results arrive asynchronously; two rows means both matches are in.
		OnlineApp.waitFor("the matches are listed", () -> list.getCount() == 2);

		OnlineApp.tap(list, "ACDC - Back in Black.mp3");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.saveButton);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof NodeChooserDialog);
		// The chooser's SD card entry is found by its localized name.
		OnlineApp.tap((ListView) chooser.findViewById(R.id.fileSelectorView), results.getString(R.string.fs_cat_name_Sdcard));
		// Ok is enabled only once the chosen folder has opened.
		OnlineApp.waitFor("the SD card is open", () -> chooser.findViewById(R.id.fileselectorOk).isEnabled());
		SdCardOfflineTest.tap(chooser, R.id.fileselectorOk);
		// The save is queued as a service; runServices lets it run.
		OnlineApp.runServices();
		File saved = new File(Environment.getExternalStorageDirectory(), "ACDC - Back in Black.mp3");
		// Four is the byte count of "riff", so a full length means the copy has finished.
		OnlineApp.waitFor("the file is saved", () -> saved.length() == 4);
		assertArrayEquals("riff".getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));

		OnlineApp.tap(list, "Acoustic");
		// Tapping a folder in the results starts the cloud browser, the activity started next from
		// results.
		IDiskNavigatorActivity browser = (IDiskNavigatorActivity) OnlineApp.next(results);
		OnlineApp.waitFor("the folder is open", () -> SdCardOfflineTest.row(browser.getListView(), "live.mp3") != null);

		// the browser's own search form
		SdCardOfflineTest.tap(CloudApp.button(browser.getWindow().getDecorView(), browser.getString(R.string.IDiskNavigatorActivity_14)));
		// The browser's search button shows this form inside its own window.
		DetailView_Search form = SdCardOfflineTest.find(browser.getWindow().getDecorView(), DetailView_Search.class);
		EditText input = SdCardOfflineTest.find(form, EditText.class);
		input.setText("black");
		// the form's search button, after its input
		ViewGroup bar = (ViewGroup) input.getParent();
		// The search button is taken as the last child beside the input in their shared parent.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		SearchNavigatorActivity inline = (SearchNavigatorActivity) OnlineApp.next(browser);
		OnlineApp.waitFor("the match is listed", () -> inline.getListView().getCount() == 1);
		// Only the song's name holds "black", so one match, with its path from the drive root.
		assertEquals("/My Documents/Music/ACDC - Back in Black.mp3", ((IFile) ((Node) inline.getListView().getItemAtPosition(0)).node).getAbsolutePath());
	}
}
