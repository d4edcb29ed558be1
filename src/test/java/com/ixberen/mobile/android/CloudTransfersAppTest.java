/*
 * Seeds a 70000-byte file on the cloud drive and a 90000-byte file on the SD card, then opens the
 * Work folder in the browser. It downloads the cloud file through the save dialog and uploads the
 * SD card file through the Upload button. Both transfers are queued and run by the transfer
 * service, so each step calls runServices and then waits. The test compares the bytes on each side
 * and checks that the transfer queues and the application's upload locations are left empty.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;

import com.ixberen.mobile.android.data.TransferenceStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A cloud file saved to the SD card through the save dialog, and a file of the SD card uploaded into the
 * open cloud folder, both run by TransferenceService; the folder's listing shows the upload once it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransfersAppTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void savesACloudFileToTheSdCardAndUploadsOne() throws Exception {
		// Seeded random bytes give the same content on every run, so a failure can be repeated.
		byte[] report = new byte[70000];
		new Random(1).nextBytes(report);
		File onDrive = CloudApp.drive(app, "My Documents/Work/report.pdf");
		onDrive.getParentFile().mkdirs();
		Files.write(onDrive.toPath(), report);
		byte[] song = new byte[90000];
		new Random(2).nextBytes(song);
		File sdcard = Environment.getExternalStorageDirectory();
		Files.write(new File(sdcard, "song.mp3").toPath(), song);

		IDiskNavigatorActivity browser = (IDiskNavigatorActivity) OnlineApp.open(OnlineApp.logIn(), "Teradisk");
		ListView list = browser.getListView();
		OnlineApp.tap(list, "My Documents");
		OnlineApp.tap(list, "Work");

		// save to SD card: the chooser of local folders, the SD card, OK
		OnlineApp.tap(list, "report.pdf");
		// Save to SD card opens the chooser of local folders.
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.saveButton);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The dialog itself is the failure message if it is not a showing chooser.
		assertTrue(chooser + "", chooser instanceof NodeChooserDialog && chooser.isShowing());
		ListView folders = (ListView) chooser.findViewById(R.id.fileSelectorView);
		// The SD card entry is found by its localized name.
		OnlineApp.tap(folders, browser.getString(R.string.fs_cat_name_Sdcard));
		// Ok is enabled only once the SD card has opened.
		OnlineApp.waitFor("the SD card is open", () -> chooser.findViewById(R.id.fileselectorOk).isEnabled());
		SdCardOfflineTest.tap(chooser, R.id.fileselectorOk);
		// Runs the queued transfer so the file gets written.
		OnlineApp.runServices();
		File saved = new File(sdcard, "report.pdf");
		// Both are needed: the full length and the transfer listed as finished.
		OnlineApp.waitFor("the file is saved", () -> saved.length() == report.length && !TransferenceStore.finishedTransferences.isEmpty());
		assertArrayEquals(report, Files.readAllBytes(saved.toPath()));

		// upload: the SD card's file chosen, into the open folder
		SdCardOfflineTest.tap(CloudApp.button(browser.getWindow().getDecorView(), browser.getString(R.string.IDiskNavigatorActivity_13)));
		// The Upload button's dialog lists local storage.
		Dialog files = ShadowDialog.getLatestDialog();
		ListView sd = (ListView) files.findViewById(R.id.fileSelectorView);
		// The chooser's first row is opened before song.mp3 is looked for in it.
		SdCardOfflineTest.tap(sd.getChildAt(0));
		OnlineApp.tap(sd, "song.mp3");
		// Runs the queued upload.
		OnlineApp.runServices();
		// The folder's listing gains song.mp3 only once the upload has ended.
		OnlineApp.waitFor("the upload is listed", () -> SdCardOfflineTest.row(list, "song.mp3") != null);
		assertArrayEquals(song, Files.readAllBytes(CloudApp.drive(app, "My Documents/Work/song.mp3").toPath()));
		// Nothing is left queued and no upload location is kept once both transfers have ended.
		assertTrue(TransferenceStore.prepareTransferences.isEmpty());
		assertTrue(TApplication.getInstance().uploadLocations.isEmpty());
	}
}
