/*
 * Checks a string against a date pattern by parsing it strictly.
 */
package com.garmenia.reader.abase.views.timepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date string check.
 */
public class JudgeDate {

    /**
     * True when date is a real date in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static boolean isDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // With leniency off, month 13, or day 31 in a 30-day month, fails instead of rolling over
        // into the next month.
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
