/*
 * Connects a StandIn under a temporary folder, then registers a once backup and a daily backup of
 * a folder holding two files. It checks that the Quartz triggers in the group "User Backup" are
 * due at the requested times. It then fires the once job by hand, waits for FINISHED, and compares
 * the copied files on the drive. Finally it fires the job again over the folder that now exists.
 * Event types are collected in a CopyOnWriteArrayList because the listener runs on other threads
 * while the test reads the list.
 */
package com.ixberen.client.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixberen.client.api.backup.Backup;
import com.ixberen.client.api.backup.DailyData;
import com.ixberen.client.api.backup.OnceData;
import com.ixberen.client.api.eventx.BackupEvent;
import com.ixberen.client.api.eventx.BackupListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Backups scheduled with Quartz upload the chosen folder into the account's backup namespace.
 */
public class BackupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	StandIn standIn;

	/**
	 * Runs after each test and calls stop on standIn, so the test must have set it.
	 */
	@After
	public void stop() throws Exception {
		standIn.stop();
	}

	/**
	 * Gives the next day at hour:minute with seconds and milliseconds zeroed, so at(3, 30) is
	 * 3:30:00.000 tomorrow and always lies in the future.
	 */
	private static long at(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private static void awaitFinish(List<Byte> events) throws InterruptedException {
		// Polls every 50 ms up to 300 times, about 15 seconds, and returns without failing; the
		// callers assert on FINISHED themselves.
		for (int i = 0; i < 300 && !events.contains(BackupEvent.FINISHED); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void aScheduledBackupFiresAndUploadsTheFolder() throws Exception {
		standIn = new StandIn(tmp.getRoot());
		standIn.connect();
		final List<Byte> events = new CopyOnWriteArrayList<Byte>();
		Peer.addListener(new BackupListener() {
			public void handleBackup(BackupEvent event) {
				events.add(event.getEventType());
			}
		});
		File photos = tmp.newFolder("photos");
		Files.write(new File(photos, "a.jpg").toPath(), "first".getBytes("UTF-8"));
		Files.write(new File(photos, "b.jpg").toPath(), "second".getBytes("UTF-8"));

		OnceData once = new OnceData();
		once.setName("trip");
		once.setDateStart(at(3, 30));
		once.setEntries(new File[]{photos});
		Backup.createOnce(once);
		DailyData daily = new DailyData();
		daily.setName("daily");
		daily.setTime(at(22, 15));
		daily.setEntries(new File[]{photos});
		Backup.createDaily(daily);

		Scheduler quartz = StdSchedulerFactory.getDefaultScheduler();
		// The once trigger is named after the backup and must fire exactly at its start time.
		assertEquals(at(3, 30), quartz.getTrigger("trip", "User Backup").getNextFireTime().getTime());
		long dailyAt = quartz.getTrigger("daily", "User Backup").getNextFireTime().getTime();
		// The daily trigger may be due today at 22:15 or tomorrow at 22:15, depending on the
		// clock, while at() always gives tomorrow, so both are accepted.
		assertTrue(dailyAt == at(22, 15) || dailyAt == at(22, 15) - 24 * 3600 * 1000L);

		// fire the once backup now rather than wait for its time
		quartz.triggerJob("trip", "User Backup");
		awaitFinish(events);
		// STARTED must be the first event the backup raises.
		assertEquals(BackupEvent.STARTED, (byte) events.get(0));
		assertTrue(events.contains(BackupEvent.FINISHED));
		// The backup lands in a folder named after it under My Documents on the drive, and that
		// folder holds the source folder under its own name.
		File backup = new File(tmp.getRoot(), "data/alice/drive/My Documents/trip/photos");
		assertArrayEquals("first".getBytes("UTF-8"), Files.readAllBytes(new File(backup, "a.jpg").toPath()));
		assertArrayEquals("second".getBytes("UTF-8"), Files.readAllBytes(new File(backup, "b.jpg").toPath()));

		// run again, it finds its folder already on the drive: it still ends
		events.clear();
		quartz.triggerJob("trip", "User Backup");
		awaitFinish(events);
		assertTrue(events.contains(BackupEvent.FINISHED));
	}
}
