package com.lanbetro.tv.Carcam.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date formatting for file names, reports and the trip list. */
public class DateUtil {

    /** "yyyy-MM-dd". */
    public static String getDays(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The current month in English, e.g. "December 2026". */
    public static String formatEnMMMMyyyy() {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());
    }

    /** A trip date "yyyy-MM-dd HH:mm" in English, e.g. "Dec 1, 2026 08:00"; the input if it does not parse. */
    public static String toEnglishDateEx(String date) {
        if (date == null) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date.trim());
            return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
