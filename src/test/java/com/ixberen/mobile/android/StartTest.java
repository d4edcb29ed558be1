/*
 * Boots the app under Robolectric by resolving the launcher activity from the manifest and taking
 * it through its lifecycle, then checks the login screen and what the application object has set
 * up. Both tests go through launch, so the application exists before any of its state is read. The
 * TLS test runs two handshakes with the app's client socket factory. The first is against a server
 * socket from the app's own server factory, the second against one holding a freshly generated key
 * pair, and it expects only the first to succeed.
 */
package com.ixberen.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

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
	 * Taking the activity from the launch intent keeps the test on whatever the manifest marks as
	 * launcher; with no such activity, launcher is null and getComponent fails.
	 */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so the layout is inflated
		// before findViewById is used.
		return Robolectric.buildActivity(main, launcher).setup().get();
	}

	@Test
	public void startsOnTheLoginForm() throws Exception {
		Activity login = launch();
		assertSame(TApplication.getInstance(), login.getApplication());
		// the last step of TApplication's wiring, after the keystore and socket factories
		assertNotNull(MimeTypeParser.mimeInputFactory);
		// Child 0 of the ViewSwitcher is the login form; any other index means the other view
		// shows.
		assertEquals(0, ((ViewSwitcher) login.findViewById(R.id.loginView)).getDisplayedChild());
		assertEquals(View.VISIBLE, login.findViewById(R.id.usernameInput).getVisibility());
		System.out.println("Started " + login.getClass().getSimpleName() + ": the login form shows");
	}

	@Test
	public void theAppsTlsSocketsTrustOnlyTheServicesCertificates() throws Exception {
		Context context = launch().getApplicationContext();
		SocketFactory client = ConnectionManager.getSocketFactorySSL(context);
		// a device of the service presents the app's own certificate
		assertTrue(handshakes(client, ConnectionManager.getServerSocketFactorySSL(context).createServerSocket(0)));

		// anyone else presents a certificate of their own
		File keys = new File(System.getProperty("java.io.tmpdir"), "impostor-" + System.nanoTime() + ".p12");
		// keytool from the running JDK writes a new self-signed RSA key pair into a PKCS12 file;
		// inheritIO sends its output to the test log, and a nonzero exit fails the assert below.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=server.example", "-alias", "impostor", "-storetype", "PKCS12", "-keystore", keys.getPath(),
				"-storepass", "impostor").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			ks.load(in, "impostor".toCharArray());
		}
		// Once loaded, the key lives in the KeyStore object, so the file can go.
		keys.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "impostor".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the defaults; only the server's key matters
		// for this handshake.
		tls.init(kmf.getKeyManagers(), null, null);
		assertFalse(handshakes(client, tls.getServerSocketFactory().createServerSocket(0)));
	}

	/**
	 * True when the client's handshake completes, false on SSLHandshakeException; other IO errors
	 * propagate and fail the test. Servers are made on port 0, so the system picks a free port,
	 * read back with getLocalPort.
	 */
	private static boolean handshakes(SocketFactory client, final ServerSocket server) throws Exception {
		// The server end handshakes on its own thread, since each end blocks until the other
		// answers.
		new Thread(() -> {
			try (Socket s = server.accept()) {
				((SSLSocket) s).startHandshake();
			} catch (IOException e) {
				// the client refused it
			}
		}).start();
		try (Socket socket = client.createSocket("127.0.0.1", server.getLocalPort())) {
			((SSLSocket) socket).startHandshake();
			return true;
		} catch (SSLHandshakeException e) {
			return false;
		} finally {
			// Closing in finally also ends a pending accept when the client never connected; the
			// thread then catches the resulting IOException.
			server.close();
		}
	}
}
