/*
 * Contract for a backup the scheduler can run: its files, unique name, executed flag and Quartz
 * cron expression.
 */
package com.ixberen.client.api.backup;

import java.io.File;

public interface CronBackup {
	
	public static final String 	SPACE = " ";
	
	public File[] getEntries();
	
	public String getName();
	
	public boolean isExecuted();
	
	public String getCronString();

}
