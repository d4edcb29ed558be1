package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Person;
import com.ixberen.client.api.Relation;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.mobile.android.data.Node;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A cloud file's action dialog: shared with a phone contact, who is told by SMS; its shares seen and removed; copied
 * to Google Docs, or refused, and opened; made into a relation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneSmsManager.class)
public class CloudShareTest {

	static final String NOTES = "/My Documents/Trip/notes.txt";

	@Rule
	public OnlineApp app = new OnlineApp();

	/**
	 * Set by openNotes and read by the tests afterwards, so openNotes must run first.
	 */
	IDiskNavigatorActivity browser;
	ListView list;

	/**
	 * Runs before each test, so every test starts with notes.txt on the drive.
	 */
	@Before
	public void start() throws Exception {
		File notes = CloudApp.drive(app, NOTES);
		notes.getParentFile().mkdirs();
		Files.write(notes.toPath(), "hello".getBytes("UTF-8"));
	}

	/** Teradisk opened from Home, down to the file, whose action dialog is opened. */
	private Dialog openNotes(HomeActivity home) throws Exception {
		browser = (IDiskNavigatorActivity) OnlineApp.open(home, "Teradisk");
		list = browser.getListView();
		OnlineApp.tap(list, "My Documents");
		OnlineApp.tap(list, "Trip");
		OnlineApp.tap(list, "notes.txt");
		// Tapping the file shows its action dialog, the latest one shown.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Waits for an alert with this exact title whose positive button exists, then returns it; the
	 * button is checked too since an alert gives it only once the dialog is built.
	 */
	private static AlertDialog alert(String title) throws InterruptedException {
		OnlineApp.waitFor(title + " shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& title.equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString())
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void sharesACloudFileWithAPhoneContactToldBySms() throws Exception {
		// The contact is installed before the share begins, so the contact chooser can list Carol.
		PhoneContacts.install("Carol", "+15550001", "carol@mail.example");
		Dialog actions = openNotes(OnlineApp.logIn());
		SdCardOfflineTest.tap(actions, R.id.shareButton);

		// The share button first shows the contact chooser, which picks the installed contact.
		PhoneContacts.choose((ContactChooserDialog) shadowOf(browser).getDialogById(19));

		ShareDialog share = (ShareDialog) shadowOf(browser).getDialogById(11);
		((EditText) share.findViewById(R.id.shareCommentsText)).setText("our trip");
		((CheckBox) share.findViewById(R.id.notifySMSCheck)).setChecked(true);
		// Confirming asks for confirmation under the ShareDialog_7 title, accepted on the next
		// line.
		SdCardOfflineTest.tap(share, R.id.shareOk);
		alert(browser.getString(R.string.ShareDialog_7)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The SMS is sent asynchronously; the wait ends once it is sent.
		OnlineApp.waitFor("the SMS is sent", () -> sms.getLastSentMultipartTextMessageParams() != null);
		assertEquals("+15550001", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		// Carol's share is the only one on the file, so it is the first.
		ShareData made = ShareManager.getShares(new IFile(NOTES))[0];
		assertEquals("Carol", made.getPerson().getName());
		assertEquals("our trip", made.getComment());
		// The message may be split into parts; they are joined before the share link with its uid
		// is looked for.
		assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).contains("/share?uid=" + made.getShareUID()));
		// notes.txt is Trip's only entry, so its row is at position 0.
		OnlineApp.waitFor("the file shows as shared", () -> ((Node) list.getItemAtPosition(0)).isShared);
	}

	@Test
	public void seesAndRemovesTheSharesOfACloudFile() throws Exception {
		HomeActivity home = OnlineApp.logIn();
		// The share is made through the client API before the file is opened, so the action dialog
		// already knows of it.
		Person bob = ShareManager.createPerson(new Person("Bob", "bob@mail.example"));
		ShareManager.share(new Person[]{bob}, new IFile(NOTES), "", 1);
		Dialog actions = openNotes(home);
		// A file with shares gets a different label on its share button.
		assertEquals(browser.getString(R.string.IDiskActionDialog_31), ((TButton2) actions.findViewById(R.id.shareButton)).label.getText().toString());
		SdCardOfflineTest.tap(actions, R.id.shareButton);

		NodeChooserDialog shares = (NodeChooserDialog) shadowOf(browser).getDialogById(20);
		ListView lines = (ListView) shares.findViewById(R.id.fileSelectorView);
		OnlineApp.waitFor("the share is listed", () -> SdCardOfflineTest.row(lines, "Bob") != null);
		// Bob's row is checked before the remove button acts on the checked rows.
		SdCardOfflineTest.find(SdCardOfflineTest.row(lines, "Bob"), CheckBox.class).performClick();
		SdCardOfflineTest.tap(CloudApp.button(shares.getWindow().getDecorView(), browser.getString(R.string.NodeChooserDialog_5)));
		alert(browser.getString(R.string.NodeChooserDialog_9)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OnlineApp.waitFor("the share is gone", () -> lines.getCount() == 0);
		assertEquals(0, ShareManager.getShares(new IFile(NOTES)).length);
	}

	@Test
	public void copiesADocumentToGoogleDocsOnceGivenAGoogleUser() throws Exception {
		// the phone's browser, and a start that throws for an address no activity takes
		IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
		// Only https addresses resolve, to the viewer registered by CloudApp.
		https.addDataScheme("https");
		CloudApp.viewer(https);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Dialog actions = openNotes(OnlineApp.logIn());
		// The mmsButton opens the Google Docs dialog.
		SdCardOfflineTest.tap(actions, R.id.mmsButton);
		GDataOptionDialog google = (GDataOptionDialog) shadowOf(browser).getDialogById(18);
		google.findViewById(R.id.createConfirmButton).performClick();
		// Confirmed with the user name and password still empty.
		google.findViewById(R.id.optionsConfirmButton).performClick();
		TextView result = (TextView) google.findViewById(R.id.resultLabel);
		OnlineApp.waitFor("Google refuses", () -> google.findViewById(R.id.resultContainer).isShown());
		// The result is the dialog's own prefix followed by the refusal's message.
		assertEquals(browser.getString(R.string.GDataOptionDialog_10) + "Google refused the user name or password", result.getText().toString());
		google.findViewById(R.id.resultConfirmButton).performClick();

		// The file is tapped again to reopen its action dialog for a second try.
		OnlineApp.tap(list, "notes.txt");
		SdCardOfflineTest.tap(ShadowDialog.getLatestDialog(), R.id.mmsButton);
		GDataOptionDialog again = (GDataOptionDialog) shadowOf(browser).getDialogById(18);
		again.findViewById(R.id.createConfirmButton).performClick();
		((EditText) again.findViewById(R.id.username_input)).setText("alice@gmail.example");
		((EditText) again.findViewById(R.id.password_input)).setText("secret");
		// This time a user name and password are given before the copy is asked for.
		again.findViewById(R.id.optionsConfirmButton).performClick();
		OnlineApp.waitFor("the copy is made", () -> again.findViewById(R.id.openContainer).isShown());
		again.findViewById(R.id.openConfirmButton).performClick();
		// The open button starts the browser through an ACTION_VIEW intent, read back here.
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The address holds the file's version uid after "document:".
		assertEquals("https://docs.google.com/document:" + new IFile(NOTES).getVersionUID(), view.getData().toString());
		// Opening the copy also closes the dialog.
		assertFalse(again.isShowing());
	}

	@Test
	public void makesARelationOfTheFile() throws Exception {
		Dialog actions = openNotes(OnlineApp.logIn());
		// The trfButton opens the dialog for creating a relation.
		SdCardOfflineTest.tap(actions, R.id.trfButton);
		Dialog relation = shadowOf(browser).getDialogById(14);
		((EditText) relation.findViewById(R.id.trfCreateDialogNameInput)).setText("Holiday");
		relation.findViewById(R.id.trfCreateDialogConfirm).performClick();
		// The relation is the only one made, so it comes first.
		Relation made = Relation.listAll()[0];
		assertEquals("Holiday", made.getName());
		// Its root is the file the dialog was opened on.
		assertEquals("notes.txt", made.getRootFile().getName());
	}
}
