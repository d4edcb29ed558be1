/*
 * Runs one server and one other device for the whole class, with a 300000-byte pseudo-random song
 * in the device's folder, and looks up the remote song and its folder once. The copy tests pull
 * the song and push a small file, and they pick the connection type by setting the device's cached
 * type first. The stream test fetches the song over two URLs. The last test starts a third device
 * and kills it while a reachability query waits. Tests share the remote handles, so each copy run
 * uses a folder and a file name of its own.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files between this device and another of the account, directly and through the server's proxy; stream
 * URLs, served by the other device's embedded HTTP server or by the proxy; reachability.
 */
public class DeviceTransferTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static StandIn standIn;
	static Process laptop;
	static File shared;
	static byte[] song = new byte[300000];
	static PFile remoteSong;
	static PFile remoteFolder;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		shared = tmp.newFolder("shared");
		// Seed 7 makes the bytes the same on every run, which keeps failures repeatable.
		new Random(7).nextBytes(song);
		Files.write(new File(shared, "song.mp3").toPath(), song);
		laptop = standIn.startDevice("laptop", shared);
		standIn.connect();
		Device device = Device.getNetwork()[0];
		remoteSong = device.list(shared.getPath())[0];
		// Listing the parent of the shared folder yields the shared folder itself as the first
		// entry, which then serves as the push target.
		remoteFolder = device.list(shared.getParent())[0];
	}

	@AfterClass
	public static void stop() throws Exception {
		laptop.destroy();
		standIn.stop();
	}

	@Test
	public void copiesBothWaysDirectly() throws Exception {
		// Clearing the cache makes the next call measure the connection afresh instead of reusing
		// what an earlier test left.
		remoteSong.getDevice().cachedConnTypeStatus = null;
		assertEquals(NetworkConnectivity.P2PConnectionType.DIRECT, NetworkMode.getP2PConnectionType(remoteSong.getDevice()));
		copyBothWays("direct");
	}

	@Test
	public void copiesBothWaysThroughTheProxy() throws Exception {
		// as a failed reachability test leaves it
		remoteSong.getDevice().cachedConnTypeStatus = NetworkConnectivity.P2PConnectionType.PROXY;
		copyBothWays("proxy");
	}

	private void copyBothWays(String name) throws Exception {
		File here = tmp.newFolder(name);
		Peer.getRunningInstance().createFileTransferSet().copyFile(remoteSong, new PFile(here));
		File pulled = new File(here, "song.mp3");
		// The copy runs in the background, so the test polls the file length before it reads the
		// bytes.
		await(() -> pulled.length() == song.length);
		assertArrayEquals(song, Files.readAllBytes(pulled.toPath()));

		byte[] notes = (name + " notes").getBytes("UTF-8");
		File local = new File(here, name + ".txt");
		Files.write(local.toPath(), notes);
		Peer.getRunningInstance().createFileTransferSet().copyFile(new PFile(local), remoteFolder);
		File pushed = new File(shared, name + ".txt");
		await(() -> pushed.length() == notes.length);
		assertArrayEquals(notes, Files.readAllBytes(pushed.toPath()));
	}

	@Test
	public void streamURLsServeTheFileFromTheDeviceAndThroughTheProxy() throws Exception {
		// the device's file server hands the stream to its embedded HTTP server
		URL direct = Peer.getRunningInstance().createFileTransferSet().createStreamURL(remoteSong);
		assertArrayEquals(song, fetch(direct));

		// Passing 1 gives the URL served through the proxy, which its port tells apart from the
		// direct one.
		URL proxied = Peer.getRunningInstance().createFileTransferSet().createStreamURL(remoteSong, 1);
		assertFalse(proxied.getPort() == direct.getPort());
		assertArrayEquals(song, fetch(proxied));
	}

	@Test
	public void aDeviceGoingOfflineEndsTheReachabilityWait() throws Exception {
		Process phone = standIn.startDevice("phone", shared);
		int phoneID = 0;
		for (Device d : Device.getNetwork()) {
			// Keeps the ID of the device named phone; if there is no such device it stays 0.
			phoneID = d.getName().equals("phone") ? d.getPeerID() : phoneID;
		}
		final int id = phoneID;
		AtomicReference<NetworkConnectivity.P2PConnectionType> result = new AtomicReference<>();
		// a device of the first protocol is not asked: only its going offline ends the wait before 50 s
		Thread asking = new Thread(() -> {
			try {
				result.set(new NetworkConnectivity().getP2PConnectionType(id, 1));
			} catch (ConnectionException e) {
			}
		});
		asking.start();
		// TIMED_WAITING shows the query thread is already inside its timed wait, so the kill below
		// ends a wait that is under way.
		await(() -> asking.getState() == Thread.State.TIMED_WAITING);
		phone.destroy();
		// The join is bounded at 15 s. A null result, from a thread still waiting or one that
		// failed with ConnectionException, fails the UNKNOW assertion.
		asking.join(15000);
		assertEquals(NetworkConnectivity.P2PConnectionType.UNKNOW, result.get());
	}

	private static byte[] fetch(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Allows 20 s in 50 ms steps, and the assertion fails the test once the deadline passes
		// while the condition is still false.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited 20 s", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
