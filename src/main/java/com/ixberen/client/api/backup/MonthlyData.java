/*
 * Monthly schedule: a Quartz cron expression that fires on dayOfMonth at the local hour and minute
 * of the start time.
 */
package com.ixberen.client.api.backup;

import java.util.Calendar;

public class MonthlyData extends BackupData {

	private int	dayOfMonth;

	public MonthlyData() {
		scheduleType = "monthly";
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	/**
	 * Hour and minute come from time in the default time zone, the day from dayOfMonth; 09:30 with
	 * day 15 gives "0 30 9 15 * ?".
	 */
	@Override
	public String getCronString() {

		StringBuffer line = new StringBuffer();

		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(time);

		String minute = Integer.toString(cal.get(Calendar.MINUTE));
		String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));

		line.append(0); // seconds
		line.append(SPACE); // space
		line.append(minute); // Minute
		line.append(SPACE); // Space
		line.append(hour); // Hour
		line.append(SPACE); // Space
		line.append(getDayOfMonth()); // Day_of_month
		line.append(SPACE); // Space
		line.append("*"); // Month
		line.append(SPACE); // Space
		// Day of week must be "?" because day of month is set.
		line.append("?"); // Day of week

		return line.toString();
	}

}
