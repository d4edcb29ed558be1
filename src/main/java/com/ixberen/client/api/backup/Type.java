/*
 * Holds string constants for backup schedules. OnceData and WeeklyData store ONCE and WEEKLY in
 * their scheduleType. The other constants are name strings that the classes shown here never read.
 */
package com.ixberen.client.api.backup;

public class Type
{
    public static final String ROOT = "backup";
    public static final String SCHEDULE = "schedule";
    public static final String TYPE = "type";
    public static final String ENTRY = "entry";
    public static final String REPEAT = "repeat";
    public static final String MONTHS = "months";
    public static final String STARTDATE = "startDate";
    public static final String WEEKS = "weeks";
    public static final String STARTTIME = "startTime";
    public static final String STATUS = "status";
    public static final String NAME = "name";
    public static final String STARTDAY = "startDay";
    /**
     * The constant's name differs from its value, which is "created".
     */
    public static final String CREATION_DATE = "created";
    public static final String MONTHLY = "monthly";
    public static final String EVERY = "every";
    public static final String ENTRIES = "entries";
    /**
     * OnceData assigns this to scheduleType in its constructor.
     */
    public static final String ONCE = "once";
    /**
     * WeeklyData assigns this to scheduleType in its constructor.
     */
    public static final String WEEKLY = "weekly";
    public static final String DAILY = "daily";
}
