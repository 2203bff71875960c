package com.dalvelio.ess.vibe.setting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads dates written in a given pattern.
 */
public class DateUtils {

    /** The date that the text gives in the pattern, or null when it does not parse. */
    public static Date parseDate(String text, String pattern) {
        try {
            // A new format on each call, since SimpleDateFormat is not thread-safe; Locale.US
            // keeps month names fixed.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The date in milliseconds since the epoch, or 0 when it does not parse. */
    public static long toMillis(String text, String pattern) {
        Date date = parseDate(text, pattern);
        // 0 is also the epoch itself, so a failed parse and 1 Jan 1970 UTC look the same.
        return date == null ? 0 : date.getTime();
    }
}
