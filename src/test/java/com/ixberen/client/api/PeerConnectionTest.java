/*
 * Creates device settings through the server with a password, then logs in with the same login
 * through PeerFactory. It checks the IDs and connection data the server returns, and that logout
 * clears the connected state. With a wrong password both creating the settings and logging in must
 * fail: the first with status 0, the second with INVALID_USERPASS.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A device's settings are made with the server, then it logs in with them and logs out.
 */
public class PeerConnectionTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static StandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
	}

	@AfterClass
	public static void stop() throws Exception {
		standIn.stop();
	}

	@Test
	public void createsTheDeviceConnectsAndDisconnects() throws Exception {
		// The UID from creation is kept to prove that the later login uses those same settings.
		int peerUID = standIn.createPeer(StandIn.PASSWORD).getSettings().getPeerUID();
		Peer peer = PeerFactory.getPeer(StandIn.LOGIN, StandIn.PASSWORD, standIn.address);
		assertTrue(peer.connect());
		assertEquals(peerUID, peer.getSettings().getPeerUID());
		assertEquals("1", peer.getSettings().getUserID());
		assertTrue(peer.getConnectionData().getClientDomain().startsWith("127.0.0.1:"));
		assertEquals("My Documents", peer.getConnectionData().getBackupNamespace());

		peer.disconnect();
		assertFalse(Peer.isConnected());
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		try {
			standIn.createPeer("wrong");
			fail();
		} catch (PeerException e) {
			assertEquals(0, e.getStatus());
		}
		// Settings are created with the right password so that only the login's password is wrong.
		standIn.createPeer(StandIn.PASSWORD);
		Peer peer = PeerFactory.getPeer(StandIn.LOGIN, "wrong", standIn.address);
		try {
			peer.connect();
			fail();
		} catch (ConnectionException e) {
			assertEquals(ConnectionException.INVALID_USERPASS, e.getType());
		}
		assertFalse(Peer.isConnected());
	}
}
