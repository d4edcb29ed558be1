/*
 * Shares one folder of this device with the second account. It then runs the same device as a
 * separate JVM process that serves the whole disk folder, and logs this JVM in as the second
 * account. The shared device must appear as foreign and owned by the first account. The shared
 * folder must be its only root, and listing the unshared sibling must give nothing.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A device's folder shared with another account, which sees the device among its own and browses only that
 * folder.
 */
public class DeviceShareTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandIn standIn;
	Process desk;

	@After
	public void stop() throws Exception {
		// desk is still null if the test fails before the device starts, so it is destroyed only
		// when it was set.
		if (desk != null) desk.destroy();
		standIn.stop();
	}

	@Test
	public void anotherAccountBrowsesOnlyTheSharedFolder() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		File disk = tmp.newFolder("disk");
		File photos = new File(disk, "photos");
		File other = new File(disk, "other");
		photos.mkdirs();
		other.mkdirs();
		Files.write(new File(photos, "beach.txt").toPath(), "sand".getBytes("UTF-8"));
		Files.write(new File(other, "private.txt").toPath(), "secret".getBytes("UTF-8"));

		standIn.connect();
		Person bob = ShareManager.createPerson(new Person("Bob", StandIn.OTHER_EMAIL));
		ShareData[] made = ShareManager.share(new Person[]{bob}, new PFile(photos), ShareManager.PermissionsWrapper.build().add("r"),
				"the holiday", 0, null);
		assertEquals(0, made[0].getStatus());
		assertEquals(photos.getPath(), ShareManager.getSharesForDevice(Device.thisDevice())[0].getNodePath());
		Peer.getRunningInstance().disconnect();

		// this device again, in a JVM of its own, letting its own account read all the disk: it serves the share it keeps
		desk = standIn.startDevice("desk", disk);
		// StandIn.connect with OTHER creates fresh device settings for the second account before
		// logging in, so from here this JVM acts as that account.
		standIn.connect(StandIn.OTHER);
		Device alices = Device.getNetwork()[0];
		assertTrue(alices.isAlien());
		assertEquals("Alice Example", alices.getOwner().getName());
		PFile[] roots = alices.listRoots();
		assertEquals(1, roots.length);
		assertEquals(photos.getPath(), roots[0].getAbsolutePath());
		assertEquals("beach.txt", alices.list(photos.getPath())[0].getName());
		assertEquals(0, alices.list(other.getPath()).length);
	}
}
