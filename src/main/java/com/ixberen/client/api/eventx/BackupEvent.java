/*
 * Event for a backup run. It carries a byte type code (FINISHED, STARTED or CANCELED) passed to
 * the DockerEvent base, an optional exception as the reason, and an optional CronBackup set after
 * construction. toString builds a bracketed summary with a label and the reason between asterisks.
 */
package com.ixberen.client.api.eventx;

import com.ixberen.client.api.backup.CronBackup;

public class BackupEvent extends DockerEvent {
	public static final byte FINISHED = 1;
	public static final byte STARTED = 2;
	public static final byte CANCELED = 3;

	private CronBackup cronBackup;
	private Exception reason;

	public BackupEvent(byte eventType, Exception reason) {
		super(eventType);
		this.reason = reason;
	}

	public BackupEvent(byte eventType) {
		super(eventType);
	}

	public Exception getReason() {
		return reason;
	}

	/**
	 * A null reason is appended as the text null, e.g. FINISHED with no reason gives [BackupEvent
	 * : FINISHED *null*] .
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("[BackupEvent : ");
		switch (eventType) {
		case FINISHED:
			result.append("FINISHED");
			break;
		case STARTED:

			break;
		case CANCELED:

			break;
		}
		result.append(" *");
		result.append(reason);
		result.append("*");
		result.append("] ");
		return result.toString();
	}

	public CronBackup getCronBackup() {
		return cronBackup;
	}

	public void setCronBackup(CronBackup cronBackup) {
		this.cronBackup = cronBackup;
	}
}
