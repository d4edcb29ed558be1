/*
 * The constructor writes the two-account file, starts the server and points the settings home at a
 * folder under the given directory. Tests then call connect to log this JVM in, startDevice to
 * launch more devices, and stop to end the server. Every connect creates the device settings first
 * and then logs in with them, so it also switches this JVM between accounts. Device processes run
 * ExampleDevice on this JVM's class path, and the caller owns them and must destroy them.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.test.ExampleDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;

import standin.Server;

/**
 * For the tests: the stand-in server on a loopback port (a free one unless given) with two accounts, this JVM's device
 * settings in a folder of their own, and other devices of the account as ExampleDevice programs in JVMs of their own.
 */
public class StandIn {

	public static final String LOGIN = "alice";
	public static final String PASSWORD = "secret";
	public static final String SOCIAL_ID = "1000001";
	/** a second account, with the same password */
	public static final String OTHER = "bob";
	public static final String OTHER_EMAIL = "bob@mail.example";

	final File dir;
	public final Server server;
	final Address[] address;

	StandIn(File dir) throws IOException {
		this(dir, 0);
	}

	public StandIn(File dir, int port) throws IOException {
		this.dir = dir;
		File accounts = new File(dir, "accounts.txt");
		// Each line holds tab-separated login, password, display name and email, and the first
		// account also has a social ID.
		Files.write(accounts.toPath(), ("alice\tsecret\tAlice Example\talice@mail.example\t" + SOCIAL_ID + "\n" + OTHER + "\tsecret\tBob Example\t" + OTHER_EMAIL + "\n").getBytes("UTF-8"));
		// Port 0 leaves the choice to the server, and getPort then gives the port it bound.
		server = new Server(port, accounts, new File(dir, "data"), 0);
		server.start();
		address = new Address[]{new Address("127.0.0.1", server.getPort(), false)};
		// This JVM's device keeps its settings under the desk folder, apart from each started
		// device's folder, which is named after it.
		SettingsManager.setSoftwareHome(new File(dir, "desk").getPath());
		new File(dir, "desk").mkdirs();
	}

	public Peer createPeer(String password) throws PeerException, ConnectionException {
		return createPeer(LOGIN, password);
	}

	Peer createPeer(String login, String password) throws PeerException, ConnectionException {
		return PeerFactory.createPeer("desk", new File(dir, "downloads").getPath(), login, password, address, true, "en_US");
	}

	/**
	 * This JVM's device, logged in.
	 */
	public Peer connect() throws Exception {
		return connect(LOGIN);
	}

	/**
	 * This JVM's device, logged in to the account (after this JVM's device has logged out of another).
	 */
	Peer connect(String login) throws Exception {
		createPeer(login, PASSWORD);
		Peer peer = PeerFactory.getPeer(login, PASSWORD, address);
		peer.connect();
		return peer;
	}

	/**
	 * Another device of the account that lets others read the folder; returns once it is online.
	 */
	public Process startDevice(String name, File folder) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ExampleDevice.class.getName(), new File(dir, name).getPath(), LOGIN,
				PASSWORD, name, "127.0.0.1", server.getPort() + "", folder.getPath());
		Process device = pb.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream(), "UTF-8"));
		// Reads the device's merged output until its online line, echoing each line with the
		// device name; if the stream ends first, the device failed to start.
		for (String line = ""; !line.contains(" is online as peer ");) {
			line = out.readLine();
			if (line == null) throw new IOException(name + " ended before it came online");
			System.out.println(name + ": " + line);
		}
		// After that a daemon thread keeps reading until the stream ends, so a full pipe does not
		// block the device.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		return device;
	}

	public void stop() throws IOException {
		server.stop();
	}
}
