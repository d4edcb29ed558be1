/*
 * Turns a single start instant into a seven-field cron expression (seconds, minute, hour, day of
 * month, month, day of week, year), so the schedule can fire on that one date and no other.
 */
package com.ixberen.client.api.backup;

import java.util.Calendar;

public class OnceData extends BackupData
{
	/**
	 * Milliseconds since the epoch, read by getCronString through setTimeInMillis.
	 */
	long dateStart;
	
    public OnceData()
    {
        // scheduleType is inherited from BackupData and holds one of the Type string constants.
        this.scheduleType = Type.ONCE;
    }

    public long getDateStart()
    {
        return dateStart;
    }

    public void setDateStart(long dateStart)
    {
        this.dateStart = dateStart;
    }
    @Override
    public String getCronString()
    {
        String terminator = "?";
        StringBuffer line = new StringBuffer();
       
        // minute
        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance uses the JVM default time zone, so every field below is local time
        // in that zone.
        cal.setTimeInMillis(getDateStart());
        
        String minute = Integer.toString(cal.get(Calendar.MINUTE));

        // hour
        
        String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        
        line.append(0);
        line.append(" ");
        line.append(minute);
        line.append(" ");
        line.append(hour);
        line.append(" ");
        line.append(cal.get(Calendar.DAY_OF_MONTH));
        line.append(" ");
        // Calendar.MONTH counts from zero, so March (2) becomes 3 here.
        line.append(cal.get(Calendar.MONTH)+1);
        line.append(" ");
        // The day-of-week slot gets "?" because the day of month already pins the date.
        line.append(terminator);
        line.append(" ");
        line.append(cal.get(Calendar.YEAR));
        return line.toString();
    }
}
