/*
 * Two string helpers: a formatter that turns metres into text and a join with a separator.
 */
package com.garmenia.reader.utils;

import java.util.List;
import java.util.Locale;

/**
 * Text formatting helpers.
 */
public class TextUtil {

    /**
     * Formats a distance in metres: below 1 km as whole metres ("850m"), otherwise as kilometres
     * with one decimal ("1.2km").
     */
    public static String distanceFormat(double distance) {
        if (distance < 1000) {
            // The cast truncates, so 999.9 gives "999m".
            return (int) distance + "m";
        }
        // Locale.US forces a dot as the decimal mark; for example, 1234 gives "1.2km".
        return String.format(Locale.US, "%.1fkm", distance / 1000);
    }

    /**
     * Joins the items with the separator, e.g. join(";", [a, b]) gives "a;b".
     */
    public static String join(String separator, List<String> items) {
        StringBuilder sb = new StringBuilder();
        // An empty list gives an empty string.
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
