/*
 * Selects Home's options menu items against an account with known drive content and checks the
 * account, about, EULA and instruction screens they lead to. select replaces a user's tap: it lets
 * Home prepare a RoboMenu, requires the item to be enabled and then selects it, and the dialogs
 * are read back with ShadowDialog.getLatestDialog and the text helper.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ixberen.client.api.StandIn;
import com.ixberen.mobile.android.util.Format;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home online: the account's figures, about, the EULA and the instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	@Rule
	public OnlineApp app = new OnlineApp();

	/**
	 * Fails if Home disables the item; an id that Home does not add fails when isEnabled is called
	 * on findItem's null.
	 */
	static void select(Activity home, int item) {
		Menu menu = new RoboMenu(home);
		home.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(item).isEnabled());
		home.onOptionsItemSelected(menu.findItem(item));
	}

	static String text(Dialog dialog, int label) {
		return ((TextView) dialog.findViewById(label)).getText().toString();
	}

	@Test
	public void showsTheAccountsFiguresAndAbout() throws Exception {
		// 3000 bytes in the account's cloud drive
		File documents = new File(app.getRoot(), "data/" + StandIn.LOGIN + "/drive/My Documents");
		// Written before login, under the account's drive folder in the app's root.
		documents.mkdirs();
		Files.write(new File(documents, "notes.txt").toPath(), new byte[3000]);
		// 2L << 30 is 2147483648 bytes; the shift is done on a long because an int 2 << 30 would
		// overflow.
		long quota = 2L << 30;

		HomeActivity home = OnlineApp.logIn();
		select(home, 105);
		Dialog account = ShadowDialog.getLatestDialog();
		assertTrue(account instanceof AccountInfoDialog && account.isShowing());
		assertEquals(StandIn.LOGIN + "\nDevice: phone", text(account, R.id.usernameLabel));
		assertEquals("Disk size: " + Format.formatToKBString(quota), text(account, R.id.diskSizeLabel));
		assertEquals("Used: 3 Kb", text(account, R.id.diskUsedLabel));
		// Available is the quota less the 3000 used bytes, 2147480648, while Used shows those 3000
		// bytes as 3 Kb.
		assertEquals("Available: " + Format.formatToKBString(quota - 3000), text(account, R.id.availablePCTLabel));
		assertTrue(text(account, R.id.upDownInfo).contains("Max. uploads: unlimited"));

		select(home, 110);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		assertEquals("Version " + home.getString(R.string.app_version), text(about, R.id.usernameLabel));
	}

	@Test
	public void showsTheEulaAndTheInstructions() throws Exception {
		// A peer already exists, so the login leads to Home instead of the device naming screen.
		app.standIn.createPeer(StandIn.PASSWORD);
		HomeActivity home = (HomeActivity) OnlineApp.next(OnlineApp.submit(StandIn.LOGIN, StandIn.PASSWORD));
		// the first start online opens the instructions: three pages
		Activity welcome = OnlineApp.next(home);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		// Three Next taps go through the three pages and finish the activity.
		for (int page = 0; page < 3; page++)
			welcome.findViewById(R.id.welcomeJumpNext).performClick();
		assertTrue(welcome.isFinishing());

		// the EULA's cover, until it is agreed to
		assertEquals(View.VISIBLE, home.findViewById(R.id.coverScreen).getVisibility());
		home.findViewById(R.id.showEulaButton).performClick();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula instanceof EulaDialog && eula.isShowing());
		eula.findViewById(R.id.disagreeButton).performClick();
		// Disagreeing starts the login activity and leaves the eula_agreed_ preference unset.
		assertEquals(LoginActivity.class.getName(), OnlineApp.started(home).getComponent().getClassName());
		assertNull(home.getSharedPreferences("EulaDisplay", 0).getString("eula_agreed_", null));

		home.findViewById(R.id.showEulaButton).performClick();
		eula = ShadowDialog.getLatestDialog();
		eula.findViewById(R.id.agreeButton).performClick();
		// Agreeing stores "1" and hides the cover.
		assertEquals("1", home.getSharedPreferences("EulaDisplay", 0).getString("eula_agreed_", null));
		assertEquals(View.GONE, home.findViewById(R.id.coverScreen).getVisibility());

		select(home, 112);
		welcome = OnlineApp.next(home);
		assertEquals(WelcomeActivity.class, welcome.getClass());
		// Opened again from the menu, Skip finishes the instructions at once.
		welcome.findViewById(R.id.welcomeSkip).performClick();
		assertTrue(welcome.isFinishing());
	}
}
