/*
 * Supplies date text for logging: a shared millisecond formatter for record timestamps, and fresh
 * formatters for file-name stamps and the current time.
 */
package com.selvomex.gistech.android.cake.log.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogDateUtils {
  public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);

  public static String getLoggingDate() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA);
    Date date = new Date();
    return formatter.format(date);
  }

  public static String getTimeDateSSS() {
    long time = System.currentTimeMillis();
    // No locale is given here, so the device default locale applies, unlike the other two
    // formatters.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    Date dd = new Date(time);
    return sdf.format(dd);
  }
}
