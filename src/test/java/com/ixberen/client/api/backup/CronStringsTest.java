/*
 * Builds each backup schedule type from one start time, turns it into its cron string, and asks
 * Quartz for the next firing after a fixed earlier moment. That firing must match the schedule's
 * time of day on the right day.
 */
package com.ixberen.client.api.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.quartz.CronExpression;

/**
 * Each schedule's cron string is one Quartz 1.8.6 takes, and it fires when the schedule says.
 */
public class CronStringsTest {

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so the times compare exactly with what cron
		// yields at whole minutes.
		cal.clear();
		cal.set(year, month, day, hour, minute);
		return cal;
	}

	private static Date next(BackupData data, Calendar after) throws Exception {
		return new CronExpression(data.getCronString()).getNextValidTimeAfter(after.getTime());
	}

	@Test
	public void everyScheduleFiresWhenItSays() throws Exception {
		Calendar start = at(2030, Calendar.MARCH, 5, 14, 5);
		Calendar before = at(2030, Calendar.MARCH, 1, 0, 0);

		OnceData once = new OnceData();
		once.setDateStart(start.getTimeInMillis());
		assertEquals(start.getTime(), next(once, before));
		// once means once: not again a year later
		assertNull(next(once, start));

		DailyData daily = new DailyData();
		daily.setTime(start.getTimeInMillis());
		// Daily takes only the time of day from setTime, so its first firing falls at 14:05 on the
		// same day as before, ahead of the start date.
		assertEquals(at(2030, Calendar.MARCH, 1, 14, 5).getTime(), next(daily, before));

		WeeklyData weekly = new WeeklyData();
		weekly.setTime(start.getTimeInMillis());
		weekly.setWeeks("WED");
		// 2030-03-01 is a Friday: the next Wednesday is the 6th
		assertEquals(at(2030, Calendar.MARCH, 6, 14, 5).getTime(), next(weekly, before));

		MonthlyData monthly = new MonthlyData();
		monthly.setTime(start.getTimeInMillis());
		monthly.setDayOfMonth(20);
		assertEquals(at(2030, Calendar.MARCH, 20, 14, 5).getTime(), next(monthly, before));
	}
}
