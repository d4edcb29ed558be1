/*
 * Each test gets a fresh server and a second device that runs in its own JVM, started before the
 * test and destroyed after it, so the device list holds only that device. The test reads the list,
 * then writes a property of this device and reads it back. Finally it shuts the other device down
 * and polls until its online flag turns false.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The account's devices, their online state as the server tells it, and device properties.
 */
public class DeviceNetworkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandIn standIn;
	Process laptop;

	@Before
	public void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		laptop = standIn.startDevice("laptop", tmp.newFolder("shared"));
	}

	@After
	public void stop() throws Exception {
		laptop.destroy();
		standIn.stop();
	}

	@Test
	public void listsTheOtherDeviceAndSeesItGoOffline() throws Exception {
		standIn.connect();
		Device[] network = Device.getNetwork();
		assertEquals(1, network.length);
		Device other = network[0];
		assertEquals("laptop", other.getName());
		assertTrue(other.isOnline());
		assertNotNull(other.getPlatform());

		// The server is new for each test, so the property starts unset.
		assertNull(Device.thisDevice().getProperty("key.test"));
		Device.thisDevice().setProperty("key.test", "value 1");
		assertEquals("value 1", Device.thisDevice().getProperty("key.test"));

		// the server disconnects the laptop, which tells this device that it went offline
		other.shutdown();
		assertTrue(laptop.waitFor(20, TimeUnit.SECONDS));
		// Polls up to 100 times at 100 ms, about 10 s in all, because the offline notice reaches
		// this device only after the process has ended.
		for (int i = 0; i < 100 && other.isOnline(); i++) {
			Thread.sleep(100);
		}
		assertFalse(other.isOnline());
	}
}
