/*
 * Builds a six-field cron expression that fires on chosen weekdays. The hour and minute come from
 * the inherited time value, and the weekday list comes from weeks.
 */
package com.ixberen.client.api.backup;

import java.util.Calendar;
import java.util.Date;

public class WeeklyData extends BackupData
{
    /**
     * Stored and returned only; getCronString does not read it.
     */
    private int repeat;
    /**
     * Appended verbatim as the day-of-week field, so it must already be cron weekday syntax; if it
     * is null, the text "null" is appended.
     */
    private String weeks;
    
    public WeeklyData()
    { 
        this.scheduleType = Type.WEEKLY;
    }
    
    public int getRepeat()
    {
        return repeat;
    }

    public void setRepeat(int repeat)
    {
        this.repeat = repeat;
    }
    

    public String getWeeks()
    {
        return weeks;
    }

    public void setWeeks(String weeks)
    {
        this.weeks = weeks;
    }


    @Override
    public String getCronString()
    {
        // seconds, minute, hour, day of month, month, day of week
        String terminator = "*";
        StringBuffer line = new StringBuffer();
       
        // minute
        Calendar cal = Calendar.getInstance();
        // time is inherited from BackupData and treated as epoch milliseconds in the default zone;
        // only its hour and minute are used.
        cal.setTime(new Date(this.time));

        
        String minute = Integer.toString(cal.get(Calendar.MINUTE));

        // hour
        
        String hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        
        line.append(0);
        line.append(" ");
        line.append(minute);
        line.append(" ");
        line.append(hour);
        line.append(" ");
        // Day of month is "?" and month "*", so only the weekday field picks the days.
        line.append("?");
        line.append(" ");
        line.append(terminator);
        line.append(" ");
        // There is no year field, unlike OnceData. For example, a time of 09:05 with weeks "MON"
        // yields "0 5 9 ? * MON".
        line.append(getWeeks());
        return line.toString();
    }
}
