/*
 * Turns a byte count into a rounded kilobyte string, and a timestamp into date-time text in the
 * default locale's medium style.
 */
package com.ixberen.client.api.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class Format 
{
	public static String formatToKBString(long lentgh)
	{
		NumberFormat mbFormatter =  new DecimalFormat("###,###,###,###,###.#");
		// Adding 512 before the integer division rounds to the nearest Kb: 1536 gives 2, 1535
		// gives 1.
		return mbFormatter.format((lentgh + 512)/1024) + " Kb";
	}
	
	public static String formatDate(long lastModified)
	{
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		return dateFormat.format(new Date(lastModified));
	}
}
