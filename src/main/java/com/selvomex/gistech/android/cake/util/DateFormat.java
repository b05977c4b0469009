/*
 * Formats epoch-millisecond timestamps as text in the device's default time zone and locale, using
 * either a fixed year-month-day hour:minute:second pattern or a pattern the caller supplies.
 */
package com.selvomex.gistech.android.cake.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {
	private final static String FORMAT_YMDT		= "yyyy-MM-dd HH:mm:ss";
	
	public static String getYmdt(long timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YMDT);
		String datetime = sdf.format(new Date(timeStamp));
		
		return datetime;
	}
	
	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
	 * and a null pattern throws NullPointerException.
	 */
	public static String getYmdtFormat(String format, long timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String datetime = sdf.format(new Date(timeStamp));
		
		return datetime;
	}
}
