/*
 * Checks the cloud drive API against a StandIn server that keeps its data under a temporary
 * folder, and compares each API call with the files it leaves on disk. The class rule creates the
 * folder first. start() then builds and connects one StandIn there for all tests, and stop() shuts
 * it down once the last test ends. All tests share that connection and the same "My Documents"
 * directory, so files written by one test stay visible to the others. The names helpers turn API
 * results into string arrays, so listings can be compared in order with assertArrayEquals.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.ixberen.client.api.eventx.CacheInvalidationEvent;
import com.ixberen.client.api.eventx.CacheInvalidationListener;
import com.ixberen.client.api.mime.MimeType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cloud drive's namespaces, folders and files as the stand-in keeps them on its disk; search; a
 * cloud image and a stream through the web host.
 */
public class CloudDriveTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static StandIn standIn;
	/**
	 * The disk directory behind the "My Documents" namespace. Tests write here directly to make
	 * files appear on the drive, and read here to see what API calls changed.
	 */
	static File docs;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		standIn.connect();
		// Every on-disk check in this class relies on the StandIn keeping the namespace at
		// data/alice/drive/My Documents under its root.
		docs = new File(tmp.getRoot(), "data/alice/drive/My Documents");
	}

	@AfterClass
	public static void stop() throws Exception {
		standIn.stop();
	}

	/**
	 * The array keeps the API's order, so assertArrayEquals also checks the order in which nodes
	 * were listed.
	 */
	private static String[] names(INode[] nodes) {
		String[] names = new String[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			names[i] = nodes[i].getName();
		}
		return names;
	}

	private static String[] names(MimeType[] mimes) {
		String[] names = new String[mimes.length];
		for (int i = 0; i < mimes.length; i++) {
			names[i] = mimes[i].getName();
		}
		return names;
	}

	@Test
	public void foldersAndFilesChangeOnTheDrive() throws Exception {
		// A fresh drive must offer exactly one root namespace.
		assertArrayEquals(new String[]{"My Documents"}, names(Namespace.listRoots()));
		Namespace ns = new Namespace("My Documents");
		// The second argument becomes the folder's comments, which are checked again after Work
		// has been moved into Archive.
		IFile work = ns.createNewFile("Work", "for work");
		IFile archive = ns.createNewFile("Archive");
		assertTrue(new File(docs, "Work").isDirectory());
		try {
			// A name containing a slash must be refused, and the catch checks that no folder "a"
			// was left behind.
			ns.createNewFile("a/b");
			fail();
		} catch (IFileException e) {
			assertFalse(new File(docs, "a").exists());
		}

		// The file is written straight to disk, not through the API, so the listing below must
		// pick it up from the drive. It is Work's only entry, hence index 0, and "hello" in UTF-8
		// gives the length of 5.
		Files.write(new File(docs, "Work/notes.txt").toPath(), "hello".getBytes("UTF-8"));
		IFile notes = work.list()[0];
		assertEquals("notes.txt", notes.getName());
		assertEquals(5, notes.length());
		// The rename and the comment go through the same handle, and both must survive the copy
		// and the move below.
		notes.rename("plan.txt");
		notes.setComments("first plan");
		assertTrue(new File(docs, "Work/plan.txt").isFile());
		notes.copy(archive);
		try {
			// A second copy under the same name into the same folder must throw.
			notes.copy(archive);
			fail();
		} catch (IFileException e) {
			// a file of that name is there
		}
		// Moving Work removes it from the namespace root. Archive then lists Work before the
		// copied plan.txt, and the plan.txt inside the moved Work still carries its comment.
		work.move(archive);
		assertFalse(Arrays.asList(names(ns.list())).contains("Work"));
		IFile[] archived = archive.list();
		assertArrayEquals(new String[]{"Work", "plan.txt"}, names(archived));
		assertEquals("for work", archived[0].getComments());
		assertEquals("first plan", archived[0].list()[0].getComments());
		// listMimes reports the types of files present, so the text file must add text/plain.
		assertTrue(Arrays.asList(names(ns.listMimes())).contains("text/plain"));

		archived[1].delete();
		assertFalse(new File(docs, "Archive/plan.txt").exists());
		assertArrayEquals(new String[]{"Work"}, names(archive.list()));

		// a folder made in a listed folder is told to the cache's listeners as a change of it
		BlockingQueue<CacheInvalidationEvent> cache = new LinkedBlockingQueue<CacheInvalidationEvent>();
		// The queue's add method serves as the listener, so events from any thread land in the
		// queue. poll returns null after five seconds without an event, and the next line then
		// fails the test.
		Peer.addListener((CacheInvalidationListener) cache::add);
		archive.createNewFile("New");
		CacheInvalidationEvent changed = cache.poll(5, TimeUnit.SECONDS);
		assertEquals(CacheInvalidationEvent.CHANGE, changed.getCacheEventType());
		assertEquals("Archive", changed.getInvalidatedNode().getName());
	}

	@Test
	public void searchFindsFilesByPartOfTheirName() throws Exception {
		File found = new File(docs, "Music/ACDC - Back in Black.mp3");
		found.getParentFile().mkdirs();
		Files.write(found.toPath(), new byte[10]);
		Files.write(new File(docs, "Music/other.mp3").toPath(), new byte[10]);
		// Only the first name contains "ac" (in "Back" and "Black"), so there is exactly one hit.
		// The result path starts at the namespace root, not at the disk directory.
		IFile[] result = Search.search("*ac*");
		assertEquals(1, result.length);
		assertEquals("/My Documents/Music/ACDC - Back in Black.mp3", result[0].getAbsolutePath());
		// A pattern that matches nothing gives an empty array, not null.
		assertEquals(0, Search.search("*zz*").length);
	}

	@Test
	public void imagesAndStreamsComeFromTheWebHost() throws Exception {
		// The same 20000 bytes must come back unchanged both from the image loader and from the
		// stream URL.
		byte[] image = new byte[20000];
		Arrays.fill(image, (byte) 7);
		File pic = new File(docs, "Pictures/pic.png");
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), image);
		IFile file = new IFile("/My Documents/Pictures/pic.png");
		assertTrue(file.isThumbAllowed());
		assertArrayEquals(image, ImageLoader.getInstance().getImageData(file, true));
		// The stream URL comes from a new transfer set on the running peer. Try-with-resources
		// closes the stream even when the assertion fails.
		try (InputStream in = Peer.getRunningInstance().createFileTransferSet().createStreamURL(file).openStream()) {
			assertArrayEquals(image, in.readAllBytes());
		}
	}
}
