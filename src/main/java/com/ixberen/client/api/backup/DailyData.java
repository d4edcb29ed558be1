/*
 * Daily schedule: the start time's local hour and minute become a Quartz cron expression that
 * fires every day at that time.
 */
package com.ixberen.client.api.backup;

import java.util.Calendar;
import java.util.Date;

public class DailyData extends BackupData{
	
	private int repeat;
	
	public DailyData(){
		scheduleType = "daily";
	}
	
	
	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/**
	 * Reads the hour and minute of time in the default time zone; a start at 14:05 gives "0 5 14 *
	 * * ?".
	 */
	@Override
	public String getCronString() {
		
		StringBuffer line = new StringBuffer();
		

		
		Calendar cal = Calendar.getInstance();
		

		cal.setTime(new Date(time));
	
		String minute = Integer.toString(cal.get(Calendar.MINUTE));
		String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));

		line.append(0);  // seconds
		line.append(SPACE);	// space
		line.append(minute); // Minute
		line.append(SPACE); // Space
		line.append(hour);    //Hour
		line.append(SPACE);    // Space
		line.append("*");    //Day of month
		line.append(SPACE);    // Space
		line.append("*");    //Month
		line.append(SPACE);    // Space
		// Quartz wants "?" in one of the two day fields when the other is set, so day of week is
		// left open here.
		line.append("?");    //Day of week
	

		return line.toString();
	}

}
