/*
 * Chooses bytes, Kb, Mb or Gb by fixed thresholds and formats the count in that unit; only Mb and
 * Gb use the locale's separators and one optional decimal.
 */
package com.ixberen.client.api.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatFileSize 
{
	public static String format(long fileSize, Locale locale)
	{
		String fileSizeFormated = "";
		DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols(locale);
		NumberFormat sizeFormatter =  new DecimalFormat("###,###,###,###.#", decimalSymbol);

		// Negative sizes also land here: -5 gives "-5 bytes".
		if(fileSize < 1024)
		{
			fileSizeFormated = fileSize + " bytes";
		}
		else if(fileSize >= 1024 && fileSize < 1048576)
		{
			// Integer division truncates, so 2047 bytes shows as "1 Kb".
			fileSizeFormated = fileSize / 1024 + " Kb";
		}
		else if(fileSize >= 1048576 && fileSize < 1073741824)
		{
			// Casting to float before dividing keeps the fraction: 1572864 bytes is 1.5, printed
			// "1.5Mb" in an English locale, with no space before the unit.
			float sizeInMB = (float)fileSize / 1048576;
			fileSizeFormated = sizeFormatter.format(new Float(sizeInMB)) + "Mb";
		}
		else
		{
			float sizeInGB = (float)fileSize / 1073741824;
			fileSizeFormated = sizeFormatter.format(new Float(sizeInGB)) + "Gb";
		}

		return fileSizeFormated;
	}
}
