/*
 * Formats the current time with a pattern in the given time zone, using the default locale for
 * names such as months.
 */
package com.beltatra.presto.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter
{
	public static String formatNow(String format, TimeZone tz)
	{
		Calendar cal = Calendar.getInstance();
		Date aDate = cal.getTime();
		SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.getDefault());
		fmt.setTimeZone(tz);
		return fmt.format(aDate);
	}
}
