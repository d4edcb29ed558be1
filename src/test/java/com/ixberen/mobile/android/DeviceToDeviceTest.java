/*
 * Checks, under Robolectric, how the app handles a second device of the account that runs as a
 * separate Process serving a temporary folder. start writes two known files into that folder,
 * starts the device on it and registers a viewer activity, and stop destroys the process, so every
 * test begins from the same files. Tests log in through OnlineApp and reach folders with browse,
 * which opens a Home node and taps one folder per path element. They wait on asynchronous results
 * with OnlineApp.waitFor before asserting on files, intents, dialogs and sent SMS.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.client.api.StandIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Another device of the account from the app: the laptop, an example device in a JVM of its own that lets the phone
 * read a folder. How Home and its row tell it is reached; a file of it opened; copies between it and the
 * phone; a link to a file of the phone sent by SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneSmsManager.class)
public class DeviceToDeviceTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	/**
	 * Set in start and destroyed in stop, so the device never outlives the test that started it.
	 */
	Process laptop;
	/**
	 * The folder the device serves; it holds song.mp3 and notes.txt from start, and copies made
	 * from the phone are expected to land here.
	 */
	File shared;
	/**
	 * 20000 bytes from a Random seeded with 3, the same on every run, compared byte for byte after
	 * streaming and after downloading.
	 */
	byte[] song = new byte[20000];

	@Before
	public void start() throws Exception {
		shared = app.newFolder("shared");
		new Random(3).nextBytes(song);
		Files.write(new File(shared, "song.mp3").toPath(), song);
		Files.write(new File(shared, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
		laptop = app.standIn.startDevice("laptop", shared);
		// what a phone has and the host lacks: a player and a text viewer
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
		IntentFilter types = new IntentFilter(Intent.ACTION_VIEW);
		types.addCategory(Intent.CATEGORY_DEFAULT);
		types.addDataType("audio/*");
		types.addDataType("text/*");
		// Without this activity and its filter, the app's ACTION_VIEW intents for audio and text
		// would have no activity to resolve to.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, types);
	}

	@After
	public void stop() {
		laptop.destroy();
	}

	@Test
	public void showsThatTheLaptopIsReachedDirectly() throws Exception {
		HomeActivity home = OnlineApp.logIn();
		OnlineApp.select(home, "laptop");
		View decor = home.getWindow().getDecorView();
		String direct = home.getString(R.string.HomeCoverView_8);
		// Waits until a view with the HomeCoverView_8 text is in Home's window, then clicks that
		// same view.
		OnlineApp.waitFor("the balloon tells the stand-in's test", () -> CloudApp.text(decor, direct) != null);
		CloudApp.text(decor, direct).performClick();
		assertExplained(home);

		// the laptop's row in the network's root, as the browser shows it with no folder to return to
		TApplication.getInstance().currentNetworkDirectory = null;
		Intent root = new Intent(RuntimeEnvironment.getApplication(), NetworkNavigatorActivity.class);
		ListView devices = ((NetworkNavigatorActivity) OnlineApp.start(root)).getListView();
		// A one-element array, because a lambda can only capture effectively final locals; the
		// condition below stores the button it finds here.
		ImageButton[] detail = new ImageButton[1];
		// Holds only once the laptop row exists and contains an ImageButton, and the assignment
		// inside the condition leaves that button in detail[0].
		OnlineApp.waitFor("the row tells", () -> SdCardOfflineTest.row(devices, "laptop") != null
				&& (detail[0] = SdCardOfflineTest.find(SdCardOfflineTest.row(devices, "laptop"), ImageButton.class)) != null);
		// The button must show p2p_direct_ico, checked by the resource id its drawable was created
		// from.
		assertEquals(R.drawable.p2p_direct_ico, shadowOf(detail[0].getDrawable()).getCreatedFromResId());
		detail[0].performClick();
		assertExplained(home);
	}

	private static void assertExplained(Activity screen) {
		ShadowLooper.idleMainLooper();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.P2PInfoDialog_2), ((TextView) info.findViewById(R.id.p2pDescriptionLabel)).getText().toString());
		info.findViewById(R.id.close).performClick();
	}

	@Test
	public void opensAFileOfTheLaptop() throws Exception {
		NetworkNavigatorActivity browser = browse(OnlineApp.logIn(), "laptop", laptopPath());
		ListView list = browser.getListView();

		OnlineApp.tap(list, "song.mp3");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.execFileButton);
		Intent play = started(browser);
		assertEquals("audio/mpeg", play.getType());
		// The audio intent carries a URL rather than a file, so the song is fetched through it and
		// must equal all 20000 bytes.
		assertArrayEquals(song, fetch(new URL(play.getData().toString())));

		// other kinds are fetched whole first
		OnlineApp.tap(list, "notes.txt");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.execFileButton);
		Intent view = started(browser);
		assertEquals("text/plain", view.getType());
		// Unlike the song, the text intent's data is a local path, read straight from disk.
		assertEquals("hello", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void copiesBetweenThePhoneAndTheLaptop() throws Exception {
		File sdcard = Environment.getExternalStorageDirectory();
		Files.write(new File(sdcard, "memo.txt").toPath(), "memo".getBytes("UTF-8"));
		HomeActivity home = OnlineApp.logIn();
		NetworkNavigatorActivity browser = browse(home, "laptop", laptopPath());
		ListView list = browser.getListView();

		// "Transfer here": a file of the phone chosen for the laptop's folder
		tapButton(browser, browser.getString(R.string.NetworkNavigatorActivity_14));
		NodeChooserDialog chooser = (NodeChooserDialog) ShadowDialog.getLatestDialog();
		ListView choices = (ListView) chooser.findViewById(R.id.fileSelectorView);
		// The chooser is walked by tapping the card's category and then the file, and no OK tap
		// follows.
		OnlineApp.tap(choices, home.getString(R.string.fs_cat_name_Sdcard));
		OnlineApp.tap(choices, "memo.txt");
		OnlineApp.runServices();
		arrives(new File(shared, "memo.txt"), "memo".getBytes("UTF-8"));
		// Arriving on disk is not enough: the browser's listing must show the new file as well.
		OnlineApp.waitFor("the folder shows it", () -> SdCardOfflineTest.row(list, "memo.txt") != null);

		// a file of the laptop downloaded to a folder of the phone, and seen on the transfers screen
		OnlineApp.tap(list, "song.mp3");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.downloadButton);
		chooser = (NodeChooserDialog) ShadowDialog.getLatestDialog();
		OnlineApp.tap((ListView) chooser.findViewById(R.id.fileSelectorView), sdcard.getName());
		View ok = chooser.findViewById(R.id.fileselectorOk);
		OnlineApp.waitFor("the card is chosen", ok::isEnabled);
		SdCardOfflineTest.tap(ok);
		OnlineApp.runServices();
		arrives(new File(sdcard, "song.mp3"), song);
		SdCardOfflineTest.tap(browser.topbar.transferToolButton);
		Activity transfers = OnlineApp.next(browser);
		View rows = transfers.getWindow().getDecorView();
		OnlineApp.waitFor("the transfers screen shows it", () -> CloudApp.text(rows, "song.mp3") != null);
		assertNotNull(CloudApp.text(rows, transfers.getString(R.string.TransferenceActivity_43)));

		// a file of the laptop copied, and pasted on the phone's card
		OnlineApp.tap(list, "notes.txt");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.copyButton);
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// No path elements are passed, so browse opens only the card node and waits for its
		// listing.
		NetworkNavigatorActivity card = browse(home, home.getString(R.string.fs_cat_name_Sdcard));
		// The details-panel button labelled NetworkNavigatorActivity_12 pastes here, and the five
		// bytes of notes.txt must then appear on the card.
		tapButton(card, card.getString(R.string.NetworkNavigatorActivity_12));
		OnlineApp.runServices();
		arrives(new File(sdcard, "notes.txt"), "hello".getBytes("UTF-8"));
	}

	@Test
	public void sendsALinkToAFileOfThePhoneBySms() throws Exception {
		byte[] photo = "photo".getBytes("UTF-8");
		// This local song hides the field: it is a four-byte file on the card, distinct from the
		// laptop's song.
		byte[] song = "song".getBytes("UTF-8");
		Files.write(new File(Environment.getExternalStorageDirectory(), "photo.jpg").toPath(), photo);
		Files.write(new File(Environment.getExternalStorageDirectory(), "song.mp3").toPath(), song);
		HomeActivity home = OnlineApp.logIn();
		NetworkNavigatorActivity card = browse(home, home.getString(R.string.fs_cat_name_Sdcard));
		OnlineApp.tap(card.getListView(), "photo.jpg");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.smsAccessButton);
		Dialog sms = ShadowDialog.getLatestDialog();
		((TextView) sms.findViewById(R.id.urlShareCellNumber)).setText("5550100");
		// The number typed here is checked as the SMS destination and must still be filled in the
		// next dialog.
		sms.findViewById(R.id.urlShareSend).performClick();

		ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
		OnlineApp.waitFor("the SMS is sent", () -> phone.getLastSentMultipartTextMessageParams() != null);
		assertEquals("5550100", phone.getLastSentMultipartTextMessageParams().getDestinationAddress());
		String text = String.join("", phone.getLastSentMultipartTextMessageParams().getParts());
		assertTrue(text, text.startsWith(StandIn.LOGIN + " sent you a link: http://"));
		// the link serves the file through the server while the phone is online
		assertArrayEquals(photo, fetch(new URL(text.substring(text.indexOf("http://")))));

		// The expected notice is the NetworkNavigatorActivity_43 string with its two placeholders
		// filled, the file name going in the first.
		String sent = card.getString(R.string.NetworkNavigatorActivity_43).replace("<1?>", "photo.jpg").replace("<?2>", "5");
		// "" + turns the message into a String, and a null message into "null", so a missing
		// message fails the comparison instead of throwing.
		OnlineApp.waitFor("the phone tells", () -> sent.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// a second file gets a dialog of its own, with the last number, and its own link
		OnlineApp.tap(card.getListView(), "song.mp3");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.smsAccessButton);
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals("Send song.mp3 to ...", ((TextView) second.findViewById(R.id.urlShareFilename)).getText().toString());
		assertEquals("5550100", ((TextView) second.findViewById(R.id.urlShareCellNumber)).getText().toString());
		second.findViewById(R.id.urlShareSend).performClick();
		// The last sent message stays the first one until the second goes out, so the wait is for
		// joined text that differs from it.
		OnlineApp.waitFor("the second SMS is sent", () -> !text.equals(String.join("", phone.getLastSentMultipartTextMessageParams().getParts())));
		String link = String.join("", phone.getLastSentMultipartTextMessageParams().getParts());
		assertArrayEquals(song, fetch(new URL(link.substring(link.indexOf("http://")))));
	}

	/**
	 * The laptop's folder below its root, one folder at a time.
	 */
	private String[] laptopPath() {
		// Drops the leading separator, splits on "/" and puts "/" back as the root element, so a
		// folder at /tmp/a/shared gives "/", "tmp", "a", "shared".
		List<String> path = new ArrayList<>(Arrays.asList(shared.getPath().substring(1).split("/")));
		path.add(0, "/");
		return path.toArray(new String[0]);
	}

	private static Intent started(Activity from) throws Exception {
		Intent started = OnlineApp.started(from);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started;
	}

	/**
	 * Waits on the length first, so the content is compared only once the expected number of bytes
	 * is on disk; right length with wrong bytes still fails.
	 */
	static void arrives(File file, byte[] content) throws Exception {
		OnlineApp.waitFor(file.getName() + " arrives", () -> file.length() == content.length);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	private static byte[] fetch(URL url) throws Exception {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Taps the button with this label in the navigator's details panel, opening the panel first.
	 */
	static void tapButton(NavigatorActivity navigator, String label) {
		// The panel is expanded and the main looper idled first, so the button's label is in the
		// window when it is searched for.
		navigator.getDetailsContainer().setExpanded(true);
		ShadowLooper.idleMainLooper();
		View text = CloudApp.text(navigator.getWindow().getDecorView(), label);
		SdCardOfflineTest.tap((View) text.getParent());
	}

	/**
	 * Opens Home's node with this name and the folders of the path in turn.
	 */
	private static NetworkNavigatorActivity browse(HomeActivity home, String name, String... path) throws Exception {
		NetworkNavigatorActivity browser = (NetworkNavigatorActivity) OnlineApp.open(home, name);
		for (String folder : path) {
			OnlineApp.tap(browser.getListView(), folder);
		}
		// Only after the last folder is tapped does it wait for listDirDialog to stop showing, and
		// then it returns the browser.
		OnlineApp.waitFor("the folder is listed", () -> !browser.listDirDialog.isShowing());
		return browser;
	}

}
