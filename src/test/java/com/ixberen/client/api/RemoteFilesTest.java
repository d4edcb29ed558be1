/*
 * Builds a disk folder with a shared and a private subfolder, each holding one file, and starts a
 * second device that grants read access to the shared one only. The test lists the remote root,
 * both subfolders and the shared folder's parent. It then creates a folder through the remote
 * handle, checks it on the local disk and deletes it, and expects a second delete to throw
 * IFileException.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The files of another device of the account, through the server: what it lets others read, and folders made and
 * deleted on its disk.
 */
public class RemoteFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandIn standIn;
	Process laptop;
	File shared;
	File other;

	@Before
	public void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		File disk = tmp.newFolder("disk");
		shared = new File(disk, "shared");
		other = new File(disk, "other");
		shared.mkdirs();
		other.mkdirs();
		Files.write(new File(shared, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
		Files.write(new File(other, "private.txt").toPath(), "secret".getBytes("UTF-8"));
		laptop = standIn.startDevice("laptop", shared);
	}

	@After
	public void stop() throws Exception {
		laptop.destroy();
		standIn.stop();
	}

	@Test
	public void readsTheGrantedFolderAndMakesAFolderInIt() throws Exception {
		standIn.connect();
		Device device = Device.getNetwork()[0];

		PFile[] roots = device.listRoots();
		assertEquals("/", roots[0].getAbsolutePath());
		// The root is listed but not readable, since only the shared folder was granted.
		assertFalse(roots[0].canRead());

		PFile[] files = device.list(shared.getPath());
		assertEquals(1, files.length);
		assertEquals("notes.txt", files[0].getName());
		// 5 is the byte length of the UTF-8 text written in start.
		assertEquals(5, files[0].length());
		assertEquals(0, device.list(other.getPath()).length);

		PFile[] disk = device.list(shared.getParent());
		assertEquals(1, disk.length);
		PFile made = (PFile) disk[0].createNewFile("made");
		assertTrue(new File(shared, "made").isDirectory());
		made.delete();
		assertFalse(new File(shared, "made").exists());
		try {
			made.delete();
			fail("a folder already gone is reported deleted");
		} catch (IFileException expected) {
		}
	}
}
