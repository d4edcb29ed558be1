/*
 * A Quartz job that runs one scheduled backup. It reads the CronBackup that
 * BackupScheduler.schedule stored under "CronBackup", sends STARTED to the Peer, creates a folder
 * named after the backup in the connection's backup namespace, and copies the entries into it with
 * a TraverseDirectory that reports back to this job. Traversal events pass through handleBackup,
 * which marks the XML finished on FINISHED and forwards each event to the Peer. A failure also
 * ends in a FINISHED event that carries the exception.
 */
package com.ixberen.client.api.backup;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TransferenceException;
import com.ixberen.client.api.TraverseDirectory;
import com.ixberen.client.api.eventx.BackupEvent;
import com.ixberen.client.api.eventx.BackupListener;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BackupJob implements Job, BackupListener {

	/**
	 * Set at the start of execute; handleBackup relies on it, so events must not arrive before
	 * execute has run.
	 */
	private CronBackup	cron;

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		try {
			context.getJobDetail().getFullName();
			System.out
					.println("-------------------------------------------------");
			System.out
					.println("-------------------------------------------------");
			cron = (CronBackup) context.getJobDetail().getJobDataMap()
					.get("CronBackup");

			try {
				// Sent straight to the Peer; a ConnectionException here is printed and the backup
				// still goes ahead.
				BackupEvent be = new BackupEvent(BackupEvent.STARTED);
				be.setCronBackup(cron);
				Peer.getRunningInstance().handleBackup(be);
			} catch (ConnectionException e1) {
				e1.printStackTrace();
			}

			Namespace file = new Namespace(Peer.getRunningInstance()
					.getConnectionData().getBackupNamespace());

			// The target folder is named after the backup, inside the namespace from the
			// connection data.
			IFile backupFolder = file.createNewFile(cron.getName());

			TraverseDirectory traverse = new TraverseDirectory();
			traverse.addListener(this);
			traverse.traverse(cron.getEntries(), backupFolder);
			
		} catch (IFileException e) {
			e.printStackTrace();
			// Failure events go through handleBackup, so the backup's XML is marked finished even
			// when the run failed.
			handleBackup(new BackupEvent(BackupEvent.FINISHED, e));
		} catch (ConnectionException e) {
			e.printStackTrace();
			handleBackup(new BackupEvent(BackupEvent.FINISHED, e));
		} catch (TransferenceException e) {
			e.printStackTrace();
			handleBackup(new BackupEvent(BackupEvent.FINISHED, e));
		}
	}

	public CronBackup getCron() {
		return cron;
	}

	public void setCron(CronBackup cron) {
		this.cron = cron;
	}

	/**
	 * A finish event updates the XML status before forwarding. Every event is tagged with
	 * this job's backup before it reaches the Peer.
	 */
	@Override
	public void handleBackup(BackupEvent ce) {

		// setFinished also needs the running Peer to resolve the backup folder.
		if (ce.getEventType() == BackupEvent.FINISHED)
			Backup.setFinished(cron.getName());

		try {
			ce.setCronBackup(cron);
			Peer.getRunningInstance().handleBackup(ce);
		} catch (ConnectionException e) {
			e.printStackTrace();
		}

	}

}
