/*
 * Runs uploads and downloads through the StandIn's file server and checks that the bytes arrive
 * whole, including after pause, resume, cancel and a reconnect. start() connects one Peer, makes
 * the "Up" folder and registers a single listener that records every FileTransferEvent in events.
 * Tests then wait on that shared list with await(), matching events by transfer-set identity.
 * slowUpload throttles the server so that a pause or cancel lands mid-transfer, and each test sets
 * the rate back to 0 once it no longer needs the throttle. Because the connection, folder and
 * event list are shared, tests use distinct file names.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixberen.client.api.eventx.FileTransferEvent;
import com.ixberen.client.api.eventx.FileTransferListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads to the cloud drive and downloads from it through the stand-in's file server; pause and resume, cancel.
 */
public class CloudTransferTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static StandIn standIn;
	static Peer peer;
	static IFile folder;
	static File onDrive;
	/**
	 * The listener adds events on transfer threads while await iterates the list. A copy-on-write
	 * list lets both happen without a ConcurrentModificationException.
	 */
	static final List<FileTransferEvent> events = new CopyOnWriteArrayList<FileTransferEvent>();

	@BeforeClass
	public static void start() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		peer = standIn.connect();
		folder = new Namespace("My Documents").createNewFile("Up");
		onDrive = new File(tmp.getRoot(), "data/alice/drive/My Documents/Up");
		Peer.addListener(new FileTransferListener() {
			public void handleFileTransfer(FileTransferEvent event) {
				events.add(event);
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		standIn.stop();
	}

	private static File local(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the content repeatable. TemporaryFolder.newFile throws if
		// the name already exists, so each call needs a new name.
		new Random(size).nextBytes(bytes);
		File f = tmp.newFile(name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** The nth event of this type of the transfer, once it has come. */
	private static FileTransferEvent await(TransferSet set, byte type, int nth) throws InterruptedException {
		// Polls up to 300 times with 50 ms sleeps, about 15 seconds, then fails. Matching uses ==,
		// so only events of this exact set object count; for example, nth 2 with TRANSFER_START
		// skips the first start and returns the one after a resume.
		for (int i = 0; i < 300; i++) {
			int seen = 0;
			for (FileTransferEvent e : events) {
				if (e.getTransferSet() == set && e.getEventType() == type && ++seen == nth) {
					return e;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no event " + type + " of " + set);
	}

	/** An upload that the stand-in takes slowly, once some of its bytes have come. */
	private static FileTransferSet slowUpload(File f) throws Exception {
		// The rate is set before the upload starts, so the transfer is throttled from its first
		// byte.
		standIn.server.setUploadRate(100000);
		FileTransferSet upload = peer.createFileTransferSet();
		upload.uploadFile(folder, f);
		File uploads = new File(tmp.getRoot(), "data/alice/uploads");
		// Waits up to 300 × 20 ms for a partial file in the user's uploads directory to hold some
		// bytes. This means the transfer is under way before the caller pauses or cancels it.
		for (int i = 0; i < 300; i++) {
			File[] parts = uploads.listFiles();
			if (parts != null && parts.length > 0 && parts[0].length() > 0) {
				return upload;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no bytes reached the stand-in");
	}

	@Test
	public void uploadsAndDownloadsByteForByte() throws Exception {
		File up = local("song.mp3", 300000);
		FileTransferSet upload = peer.createFileTransferSet();
		upload.uploadFile(folder, up);
		// The upload counts as done only at TRANSFER_FINISH, after which the drive copy must match
		// byte for byte.
		await(upload, FileTransferEvent.TRANSFER_FINISH, 1);
		assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(onDrive, "song.mp3").toPath()));

		IFile song = null;
		// Keeps the last entry named song.mp3. If none matches, song stays null.
		for (IFile f : folder.list()) {
			song = f.getName().equals("song.mp3") ? f : song;
		}
		File down = tmp.newFolder("down");
		FileTransferSet download = peer.createFileTransferSet();
		download.downloadFile(song, down);
		await(download, FileTransferEvent.TRANSFER_FINISH, 1);
		assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(down, "song.mp3").toPath()));
	}

	@Test
	public void aPausedUploadResumesWhereItStoppedAndACancelledOneIsDropped() throws Exception {
		File up = local("film.mp4", 400000);
		FileTransferSet upload = slowUpload(up);
		upload.pauseTransference();
		await(upload, FileTransferEvent.TRANSFER_PAUSED, 1);
		assertTrue(upload.isPaused());
		// While paused, the file must not yet appear under its final name on the drive.
		assertFalse(new File(onDrive, "film.mp4").exists());

		// The throttle is lifted before resuming, so the rest of the upload is not held back by
		// slowUpload's rate.
		standIn.server.setUploadRate(0);
		upload.resumeTransference();
		// The second TRANSFER_START is the resume. Its transferred count must lie strictly between
		// 0 and the file size, so the upload continued from where it stopped instead of starting
		// again.
		long resumedAt = await(upload, FileTransferEvent.TRANSFER_START, 2).getTransfered();
		assertTrue(resumedAt > 0 && resumedAt < up.length());
		await(upload, FileTransferEvent.TRANSFER_FINISH, 1);
		assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(onDrive, "film.mp4").toPath()));

		FileTransferSet cancelled = slowUpload(local("dropped.bin", 400000));
		cancelled.cancelTransference();
		await(cancelled, FileTransferEvent.TRANSFER_INTERRUPTED, 1);
		// The rate is reset only after the interrupted event, so the cancel lands while the upload
		// is still throttled.
		standIn.server.setUploadRate(0);
		assertFalse(new File(onDrive, "dropped.bin").exists());
		// A cancelled upload must also leave no partial file in the uploads directory.
		assertEquals(0, new File(tmp.getRoot(), "data/alice/uploads").list().length);
	}

	@Test
	public void pausedTransfersResumeAfterLoggingInAgain() throws Exception {
		IFile later = new Namespace("My Documents").createNewFile("Later");
		File movie = local("movie.mkv", 400000);
		Files.copy(movie.toPath(), new File(tmp.getRoot(), "data/alice/drive/My Documents/Later/movie.mkv").toPath());
		File part = new File(tmp.newFolder("later"), "movie.mkv");
		standIn.server.setDownloadRate(100000);
		FileTransferSet download = peer.createFileTransferSet();
		download.downloadFile(later.list()[0], part.getParentFile());
		// Waits up to about 6 seconds for the throttled download to write some bytes before
		// pausing it.
		for (int i = 0; i < 300 && part.length() == 0; i++) {
			Thread.sleep(20);
		}
		download.pauseTransference();
		await(download, FileTransferEvent.TRANSFER_PAUSED, 1);
		standIn.server.setDownloadRate(0);
		File up = local("clip.mp4", 400000);
		FileTransferSet upload = slowUpload(up);
		upload.pauseTransference();
		await(upload, FileTransferEvent.TRANSFER_PAUSED, 1);
		standIn.server.setUploadRate(0);

		peer.disconnect();
		// System.err is redirected only around connect(), and the finally block restores it even
		// if connect throws. The assertion message shows the captured text.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			peer.connect();
		} finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("JSONException"));
		// Both paused transfers, one download and one upload, must be restored by the new login.
		assertEquals(2, peer.getTransferences().size());
		// Iterating a copy keeps the loop unaffected if resuming or finishing a set changes the
		// map. Each restored set's first start must report bytes already moved, proving it resumed
		// rather than restarted.
		for (TransferSet set : new ArrayList<TransferSet>(peer.getTransferences().values())) {
			set.resumeTransference();
			assertTrue(await(set, FileTransferEvent.TRANSFER_START, 1).getTransfered() > 0);
			await(set, FileTransferEvent.TRANSFER_FINISH, 1);
		}
		assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(onDrive, "clip.mp4").toPath()));
		assertArrayEquals(Files.readAllBytes(movie.toPath()), Files.readAllBytes(part.toPath()));
		// Once both transfers have finished, no unfinished transfer may remain recorded.
		assertEquals(0, TransferenceManager.getInstance().getUnfinished().length);
	}

	@Test
	public void releasingABufferTransferEndsAWaitingRead() throws Exception {
		IFile held = new Namespace("My Documents").createNewFile("Held");
		Files.copy(local("held.bin", 3000).toPath(), new File(tmp.getRoot(), "data/alice/drive/My Documents/Held/held.bin").toPath());
		// A buffer transfer set hands the downloaded data to the caller through get() instead of
		// writing a file.
		final BufferTransferSet set = peer.createBufferTransferSet();
		set.downloadFile(held.list()[0], TransferSetImpl.PACKAGE_SIZE);
		// nothing has been put in the set's buffer, so this read waits for a chunk
		final int[] read = {0};
		Thread reader = new Thread() {
			public void run() {
				try {
					read[0] = set.get(new byte[16], 0, 16);
				} catch (ConnectionException e) {
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if the read never returns.
		reader.setDaemon(true);
		reader.start();
		// The pause gives the reader time to block inside get before release is called.
		Thread.sleep(200);
		set.release();
		reader.join(5000);
		assertFalse(reader.isAlive());
		// After release, the waiting read must return -1 and must not throw.
		assertEquals(-1, read[0]);
	}
}
