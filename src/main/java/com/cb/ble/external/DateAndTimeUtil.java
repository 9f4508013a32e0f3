/*
 * Formats the current time with a pattern in the US locale, and gives a date's week of the year,
 * whose numbering follows the default locale's calendar.
 */
package com.cb.ble.external;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtil {

    public static String getCurrTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static int getWeekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
