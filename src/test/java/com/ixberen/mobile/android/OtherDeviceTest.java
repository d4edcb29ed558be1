/*
 * Robolectric tests, with the OnlineApp rule, of the account's other devices as Home shows them.
 * The first starts a device process that shares one folder, opens it from Home and walks the
 * network browser down to a file. It then checks that the network's root lists exactly the two
 * devices. The second makes desk a device that can be woken up, leaves it offline, and follows the
 * Wake Up item to the failure toast. waitingForWakeUp finds the app's waiting thread, so the test
 * can end the wait early instead of sitting through it.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixberen.client.api.Device;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account's other devices on Home: browsing one that is online, waking one up that is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherDeviceTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	@Test
	public void browsesTheFilesThatAnotherDeviceLetsItRead() throws Exception {
		File shared = app.newFolder("shared");
		Files.write(new File(shared, "report.txt").toPath(), "figures".getBytes("UTF-8"));
		// Runs as a separate process; destroyed in finally so that it does not outlive a failing
		// test.
		Process laptop = app.standIn.startDevice("laptop", shared);
		try {
			Activity browser = OnlineApp.open(OnlineApp.logIn(), "laptop");
			ListView list = ((NetworkNavigatorActivity) browser).getListView();
			// the laptop's root, then down the folders that lead to the one it lets others read
			OnlineApp.tap(list, "/");
			// A Path iterates over its name elements from the top down, without the root:
			// /tmp/x/shared gives tmp, x, shared, one row to tap for each level below "/".
			for (Path folder : shared.toPath())
				OnlineApp.tap(list, folder.toString());
			OnlineApp.tap(list, "report.txt");
			Dialog actions = ShadowDialog.getLatestDialog();
			assertTrue(actions instanceof NetworkActionDialog && actions.isShowing());

			// the network's root, as the browser shows it with no folder to return to: the account's devices, this one too
			TApplication.getInstance().currentNetworkDirectory = null;
			ListView root = ((NetworkNavigatorActivity) OnlineApp.start(new Intent(RuntimeEnvironment.getApplication(), NetworkNavigatorActivity.class))).getListView();
			OnlineApp.waitFor("the devices are listed", () -> SdCardOfflineTest.row(root, "laptop") != null);
			assertNotNull(SdCardOfflineTest.row(root, "phone"));
			// Exactly two rows, so nothing beyond laptop and phone is listed.
			assertEquals(2, root.getCount());
		} finally {
			laptop.destroy();
		}
	}

	@Test
	public void asksToWakeUpADeviceThatIsOffline() throws Exception {
		// another device of the account, which can be woken up (an Android 8 with a push registration), now offline
		app.asDesk(desk -> {
			// Set while desk is connected; asDesk then disconnects desk, leaving it offline for
			// the rest of the test.
			Device.thisDevice().setProperty("android.apiversion", "8");
			desk.sendC2DMRegistationId("desk-registration");
		});

		ContextMenuBuilder menu = OnlineApp.longPress(OnlineApp.logIn(), "desk");
		assertEquals("Wake Up", menu.getItem(0).getTitle());
		menu.performItemAction(menu.getItem(0), 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HomeActivity.WakeupDialog);
		// the server has sent the push: the app waits (40 s) for the device to come online; the test ends the wait
		Thread[] waiting = new Thread[1];
		// The thread shows up only after the app has sent the wake-up and begun waiting inside
		// Device.wakeUp.
		OnlineApp.waitFor("the wake-up is sent", () -> (waiting[0] = waitingForWakeUp()) != null);
		// Interrupting ends the app's wait early; the wake-up then counts as failed.
		waiting[0].interrupt();
		OnlineApp.waitFor("the result shows", () -> "Could not wake up device".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The thread in which Device.wakeUp waits for the device to come online, or null.
	 */
	static Thread waitingForWakeUp() {
		// Stacks list the innermost call first, so a Device.wakeUp frame directly after a frame of
		// a method named await marks a thread that wakeUp has put to wait.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] calls = t.getValue();
			// Starts at 1 so that calls[i - 1] always exists.
			for (int i = 1; i < calls.length; i++)
				if (calls[i].getClassName().equals(Device.class.getName()) && calls[i].getMethodName().equals("wakeUp")
						&& calls[i - 1].getMethodName().equals("await"))
					return t.getKey();
		}
		return null;
	}
}
