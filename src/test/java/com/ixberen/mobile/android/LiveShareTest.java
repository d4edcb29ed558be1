/*
 * Drives the Android app under Robolectric while the OnlineApp rule provides a connected app. Each
 * test works the real screens and then checks the result through ShareManager, the events store,
 * notifications, dialogs and toasts. Work that runs off the main thread is awaited with
 * OnlineApp.waitFor. push() builds a share message, flattens it into intent extras and broadcasts
 * it as the push service would. It then idles the main looper and runs pending services, so the
 * receiver and whatever it starts have run before the caller checks anything.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.android.internal.view.menu.MenuBuilder;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.db.EventsStoreUtils;
import com.ixberen.mobile.android.widgets.IxberenMainWidget;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's own folders and the shares of others: Home's "Live Sharing Images" shares the camera pictures with a
 * phone contact; a share push is kept, notified and listed on the share events screen, which Clear and Refresh
 * work on; the home-screen widget's buttons open Home's quick actions.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShareTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void liveSharesTheCameraPicturesWithAPhoneContact() throws Exception {
		// The contact must be installed before login so that the chooser dialog can offer it.
		PhoneContacts.install("Bob", "+15550002", "bob@mail.example");
		HomeActivity home = OnlineApp.logIn();
		String images = home.getString(R.string.fs_cat_name_Images);
		// Long-pressing the Images category opens its context menu. The first item must be the
		// live-sharing submenu, whose third entry shares everything from the camera.
		MenuItem live = OnlineApp.longPress(home, images).getItem(0);
		assertEquals("Live Sharing Images", live.getTitle());
		MenuItem camera = live.getSubMenu().getItem(2);
		assertEquals("All from Camera", camera.getTitle());
		((MenuBuilder) live.getSubMenu()).performItemAction(camera, 0);

		// Picking the contact in the chooser opens the share dialog for that contact.
		PhoneContacts.choose((ContactChooserDialog) shadowOf(home).getDialogById(26));
		DeviceShareDialog share = (DeviceShareDialog) shadowOf(home).getDialogById(27);
		((ToggleButton) share.findViewById(R.id.permissionWriteCheckOnOff)).setChecked(true);
		((EditText) share.findViewById(R.id.shareCommentsText)).setText("holiday pictures");
		share.findViewById(R.id.shareOk).performClick();
		// The latest dialog after Ok is the progress dialog. The share counts as done once it is
		// no longer showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		OnlineApp.waitFor("shared", () -> !progress.isShowing());

		ShareData made = ShareManager.getSharesForDevice(Device.thisDevice())[0];
		assertEquals("Bob", made.getPerson().getName());
		// The write toggle turned on above becomes the privileges string "w", and the camera
		// choice becomes the filter "bucket:Camera".
		assertEquals("w", made.getPrivileges());
		assertEquals("bucket:Camera", made.getFilterData());
		assertEquals("holiday pictures", made.getComment());
		// the app removes the dialog, which Android dismisses and Robolectric's removeDialog does not
		share.dismiss();
		Gallery gallery = OnlineApp.select(home, images);
		// Waits until the gallery shows the Images node marked as shared.
		OnlineApp.waitFor("Images shows as shared", () -> {
			for (int i = 0; i < gallery.getCount(); i++)
				if (((Node) gallery.getItemAtPosition(i)).name.equals(images) && ((Node) gallery.getItemAtPosition(i)).isShared)
					return true;
			return false;
		});
	}

	/** A share push from Alice, as the push service delivers it. */
	static void push(String transactionID, String shareUID, String comments) throws Exception {
		ShareNotificationMessage_V5 share = new ShareNotificationMessage_V5();
		share.setFromPersonName("Alice");
		share.setFromPersonEmail("alice@mail.example");
		share.setFromPersonSystemUserID(1);
		share.setToPersonSystemUserID(2);
		share.setPeerID(1);
		share.setTransactionID(transactionID);
		share.setShareUID(shareUID);
		share.setComments(comments);
		// The intent carries the RECEIVE action and the app's package as its category, so the
		// app's push receiver takes it.
		Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE");
		received.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		// Each key from toParamsMap loses its first five characters, the length of "data.", so the
		// extras use the bare field names.
		for (Map.Entry<String, String> data : share.toParamsMap().entrySet())
			received.putExtra(data.getKey().substring("data.".length()), data.getValue());
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		// Running the main looper delivers the broadcast, and runServices then runs the services
		// it started.
		ShadowLooper.idleMainLooper();
		OnlineApp.runServices();
	}

	@Test
	public void keepsSharePushesAndListsThem() throws Exception {
		StartTest.launch();
		EventsStoreUtils store = new EventsStoreUtils(RuntimeEnvironment.getApplication());
		// The store must start empty, so the counts below come only from this push.
		assertEquals(0, store.getAllEvents().size());
		push("share-1", "share-1", "holiday pictures");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// One push must give both one stored event and one notification, and waitFor retries until
		// both hold.
		OnlineApp.waitFor("the share is kept and notified", () -> store.getAllEvents().size() == 1 && shadowOf(notifications).size() == 1);
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		// The notification text joins the sender's name with the email in parentheses.
		assertEquals("Alice (alice@mail.example)", shadowOf(notice).getContentText().toString());

		// The events screen is opened with the notification's own content intent, so that intent
		// must lead to it.
		EventViewActivity events = Robolectric.buildActivity(EventViewActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		ListView list = events.getListView();
		assertEquals(1, list.getCount());
		Node event = (Node) list.getItemAtPosition(0);
		// The description starts with "From", two spaces and the sender.
		assertTrue(event.description.toString().startsWith("From  Alice (alice@mail.example)"));
		assertTrue(event.description.toString().endsWith("Comments: holiday pictures"));

		RoboMenu menu = new RoboMenu(events);
		events.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		// The first options-menu item clears the list.
		assertEquals(0, list.getCount());
		// a push whose transaction ID was never set carries no such key
		push(null, "share-2", "more pictures");
		// A size of 1 after the second push shows that clearing also removed the first event from
		// the store.
		OnlineApp.waitFor("the new share is kept", () -> store.getAllEvents().size() == 1);
		((RoboMenuItem) menu.getItem(1)).click();
		assertEquals(1, list.getCount());
		assertTrue(((Node) list.getItemAtPosition(0)).description.toString().endsWith("Comments: more pictures"));
	}

	@Test
	public void theWidgetOpensHomesQuickActions() throws Exception {
		OnlineApp.logIn();
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Robolectric inflates a widget from the app's provider and layout, so its buttons can be
		// clicked like views.
		View widget = widgets.getViewFor(widgets.createWidget(IxberenMainWidget.class, R.layout.ixberen_main_app_widget));
		int[] buttons = {R.id.widgetOpenFile, R.id.widgetSmsFile, R.id.widgetDeviceSharing};
		String[] choosers = {"Choose a file to open/stream", "Choose a file to publish", "Choose a folder to Share"};
		// Each button starts an activity, taken from the shadow application. Home is built from
		// that intent and must then show a node chooser with the matching title.
		for (int i = 0; i < buttons.length; i++) {
			widget.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, started).setup().get();
			OnlineApp.waitFor(choosers[i] + " shows", () -> ShadowDialog.getLatestDialog() instanceof NodeChooserDialog);
			NodeChooserDialog chooser = (NodeChooserDialog) ShadowDialog.getLatestDialog();
			assertEquals(choosers[i], shadowOf(chooser).getTitle().toString());
			assertTrue(chooser.isShowing());
			// Dismissing the chooser keeps it from being taken as the latest dialog in the next
			// round.
			chooser.dismiss();
		}
		// After the sharing button, the latest toast must tell the user to choose a folder to
		// share with a contact.
		assertEquals("Choose a folder to share with a contact", ShadowToast.getTextOfLatestToast());
	}
}
