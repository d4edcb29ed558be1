/*
 * Launches the app through its manifest rather than a named class and checks the first screen. The
 * activity's application must be the very object TApplication.getInstance returns, and
 * MimeTypeParser's input factory must be set. The login ViewSwitcher must show child 0, with the
 * username field visible.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvovia.embweb.handlers.MimeTypeParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, Robolectric being its host: the application the manifest names is created,
 * then the launcher activity, which shows the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Resolves the package's launcher intent to its activity class and runs that activity through
	 * Robolectric's setup, from create to resume. With no launcher activity in the manifest, the
	 * intent is null and the next line throws a NullPointerException.
	 */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, launcher).setup().get();
	}

	@Test
	public void startsOnTheLoginForm() throws Exception {
		Activity login = launch();
		assertSame(TApplication.getInstance(), login.getApplication());
		// the last step of TApplication's wiring, after the keystore and socket factories
		assertNotNull(MimeTypeParser.mimeInputFactory);
		assertEquals(0, ((ViewSwitcher) login.findViewById(R.id.loginView)).getDisplayedChild());
		assertEquals(View.VISIBLE, login.findViewById(R.id.usernameInput).getVisibility());
		System.out.println("Started " + login.getClass().getSimpleName() + ": the login form shows");
	}
}
