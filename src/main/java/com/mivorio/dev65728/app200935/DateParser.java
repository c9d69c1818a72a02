package com.mivorio.dev65728.app200935;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses feed dates: RFC-822 pubDates (with or without weekday and seconds) and a few plain
 * formats. Returns null when none fits.
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm Z",
        "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm Z",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd",
    };

    private DateParser() {
    }

    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            try {
                // SimpleDateFormat is not thread-safe, so each call makes its own.
                return new SimpleDateFormat(pattern, Locale.US).parse(trimmed);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
