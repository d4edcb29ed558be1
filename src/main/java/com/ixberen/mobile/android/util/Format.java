/*
 * Formats byte counts as whole kilobytes and timestamps as medium-style date-time text in the
 * device's default locale.
 */
package com.ixberen.mobile.android.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class Format {
	
	public static String formatToKBString(long lentgh) {
		long x = 1024;
		
		NumberFormat mbFormatter = new DecimalFormat("###,###,###,###,###.#");
		
		// rounds to the nearest kilobyte
		return mbFormatter.format((x / 2 + lentgh) / x) + " Kb";
	}
	
	public static String formatDate(long lastModified) {
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		return f.format(new Date(lastModified));
	}

}
