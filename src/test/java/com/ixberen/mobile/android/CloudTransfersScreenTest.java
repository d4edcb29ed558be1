package com.ixberen.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The transfers screen, opened from the cloud browser's top bar: an upload running, paused and resumed to its
 * end, then cleaned away; another stopped once confirmed; a finished download opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTransfersScreenTest {

	@Rule
	public OnlineApp app = new OnlineApp();
	/**
	 * Set by the test and read by upload, so it must be set before upload runs.
	 */
	IDiskNavigatorActivity browser;

	/**
	 * Seeded with the size, so equal sizes give equal bytes: first.bin and second.bin hold the
	 * same content.
	 */
	private static byte[] bytes(int size) {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** The SD card's file chosen with the browser's Upload button. */
	private void upload(String name) throws Exception {
		// The Upload button opens a chooser of local storage; its first row is opened before the
		// file is tapped in it.
		SdCardOfflineTest.tap(CloudApp.button(browser.getWindow().getDecorView(), browser.getString(R.string.IDiskNavigatorActivity_13)));
		ListView sd = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fileSelectorView);
		SdCardOfflineTest.tap(sd.getChildAt(0));
		OnlineApp.tap(sd, name);
		OnlineApp.runServices();
	}

	/** The row of the transfer of that file, or null. */
	private static View row(ListView transfers, String name) {
		// Only the visible children are searched, so a row scrolled out of view counts as absent.
		for (int i = 0; i < transfers.getChildCount(); i++)
			if (CloudApp.text(transfers.getChildAt(i), name) != null)
				return transfers.getChildAt(i);
		return null;
	}

	/** The row's control that shows this image, if it is shown. */
	private static View control(View row, int image) {
		// Matches an ImageButton by the resource its drawable was made from, and only while it is
		// visible.
		return CloudApp.find(row, b -> b instanceof ImageButton && b.getVisibility() == View.VISIBLE
				&& shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId() == image);
	}

	/** The row's Open button, if it is shown. */
	private static View open(View row) {
		// Matched by the literal text "Open", not by a resource.
		return CloudApp.find(row, b -> b instanceof Button && b.getVisibility() == View.VISIBLE && "Open".equals(((Button) b).getText().toString()));
	}

	/**
	 * A one-slot array carries the matched view out of the lambda, which cannot assign a local
	 * variable.
	 */
	private static View awaitControl(ListView transfers, String name, int image) throws InterruptedException {
		View[] found = new View[1];
		// The row is found before its control is looked for, so a row not yet shown just keeps the
		// wait going.
		OnlineApp.waitFor(name + " shows control " + image, () -> row(transfers, name) != null
				&& (found[0] = control(row(transfers, name), image)) != null);
		return found[0];
	}

	@Test
	public void pausesResumesStopsCleansAndOpens() throws Exception {
		File sdcard = Environment.getExternalStorageDirectory();
		byte[] first = bytes(400000);
		Files.write(new File(sdcard, "first.bin").toPath(), first);
		Files.write(new File(sdcard, "second.bin").toPath(), bytes(400000));
		File movie = CloudApp.drive(app, "My Documents/Work/movie.mp4");
		movie.getParentFile().mkdirs();
		Files.write(movie.toPath(), bytes(60000));
		// The viewer is registered for video types so the finished download's Open can start it.
		CloudApp.viewer("video/*");

		browser = (IDiskNavigatorActivity) OnlineApp.open(OnlineApp.logIn(), "Teradisk");
		OnlineApp.tap(browser.getListView(), "My Documents");
		OnlineApp.tap(browser.getListView(), "Work");
		// A nonzero rate keeps the 400000-byte upload running long enough for its Pause control to
		// be tapped.
		app.standIn.server.setUploadRate(100000);
		upload("first.bin");
		// The transfers screen opens from the browser's top bar.
		SdCardOfflineTest.tap(browser.topbar.transferToolButton);
		TransferenceActivity screen = (TransferenceActivity) OnlineApp.next(browser);
		ListView transfers = screen.getListView();

		// running, paused, resumed to its end, cleaned away
		SdCardOfflineTest.tap(awaitControl(transfers, "first.bin", R.drawable.trans_pause));
		// Once paused, the row shows Play in place of Pause.
		View resume = awaitControl(transfers, "first.bin", R.drawable.trans_play);
		// The rate is set to 0 before resuming, so the upload can run to its end.
		app.standIn.server.setUploadRate(0);
		SdCardOfflineTest.tap(resume);
		// The close control shows once the upload has finished; tapping it cleans the row away.
		SdCardOfflineTest.tap(awaitControl(transfers, "first.bin", R.drawable.close));
		// The uploaded copy holds exactly the bytes of first.bin.
		assertArrayEquals(first, Files.readAllBytes(CloudApp.drive(app, "My Documents/Work/first.bin").toPath()));
		OnlineApp.waitFor("the row is cleaned away", () -> row(transfers, "first.bin") == null);

		// a stop not confirmed leaves the stop control working; stopped, once confirmed
		app.standIn.server.setUploadRate(100000);
		// second.bin is uploaded under the same throttle, so its stop control can be reached while
		// it runs.
		upload("second.bin");
		// Stop asks for confirmation in an alert.
		SdCardOfflineTest.tap(awaitControl(transfers, "second.bin", R.drawable.trans_stop));
		OnlineApp.waitFor("the stop is asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog declined = (AlertDialog) ShadowDialog.getLatestDialog();
		declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the main looper run what the refusal posted, before the control is checked.
		ShadowLooper.idleMainLooper();
		// After the refusal, the row still shows a stop control that is enabled.
		View stop = awaitControl(transfers, "second.bin", R.drawable.trans_stop);
		assertTrue(stop.isEnabled());
		SdCardOfflineTest.tap(stop);
		// Waits for a new alert, not the one just declined.
		OnlineApp.waitFor("the stop is asked again", () -> ShadowDialog.getLatestDialog() != declined);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once stopped, the row shows its close control.
		awaitControl(transfers, "second.bin", R.drawable.close);
		app.standIn.server.setUploadRate(0);
		// A stopped upload leaves nothing on the drive.
		assertFalse(CloudApp.drive(app, "My Documents/Work/second.bin").exists());

		// a finished download opened
		OnlineApp.tap(browser.getListView(), "movie.mp4");
		// The download goes through the same chooser as a save from the browser.
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.saveButton);
		Dialog chooser = ShadowDialog.getLatestDialog();
		OnlineApp.tap((ListView) chooser.findViewById(R.id.fileSelectorView), browser.getString(R.string.fs_cat_name_Sdcard));
		OnlineApp.waitFor("the SD card is open", () -> chooser.findViewById(R.id.fileselectorOk).isEnabled());
		SdCardOfflineTest.tap(chooser, R.id.fileselectorOk);
		// Runs the queued download so its row can reach the finished state.
		OnlineApp.runServices();
		// The Open button shows only on a finished row, so the wait covers the whole download.
		OnlineApp.waitFor("the download can be opened", () -> row(transfers, "movie.mp4") != null && open(row(transfers, "movie.mp4")) != null);
		open(row(transfers, "movie.mp4")).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals("video/mp4", viewer.getType());
		// The viewer is handed the downloaded file on the SD card.
		assertEquals(new File(sdcard, "movie.mp4").getPath(), viewer.getData().getPath());
	}
}
