/*
 * Abstract base holding the fields every schedule shares; subclasses supply the cron string
 * through CronBackup and may set scheduleType and time directly, since those two are protected.
 */
package com.ixberen.client.api.backup;

import java.io.File;

/**
 * Shared data of every backup schedule: its name, start time, entries and whether it has run.
 * Each schedule type gives its own cron string.
 */
public abstract class BackupData implements CronBackup {

	protected String scheduleType;

	protected long time;

	private String name;

	private long creationTimeMills;

	private boolean executed;

	/**
	 * The array is stored and returned as the same reference, so changes a caller makes to it show
	 * through here.
	 */
	private File[] entries;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The kind of backup, written as the backup's type element: its schedule type.
	 */
	public String getType() {
		return scheduleType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setCreationTimeMills(long creationTimeMills) {
		this.creationTimeMills = creationTimeMills;
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	/**
	 * Reads the same field as getType, so setScheduleType also changes the type element that is
	 * written.
	 */
	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public File[] getEntries() {
		return entries;
	}

	public void setEntries(File[] entries) {
		this.entries = entries;
	}
}
