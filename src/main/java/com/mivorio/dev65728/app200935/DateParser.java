/*
 * Patterns are tried in order and the first success wins. Text lacking a weekday fails the EEE
 * patterns, text lacking seconds fails the :ss ones, and each falls through to the next pattern.
 */
package com.mivorio.dev65728.app200935;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses feed dates: RFC-822 pubDates, with or without weekday and seconds. Returns null when
 * none fits.
 */
final class DateParser {
    private static final String[] PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm Z",
        "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm Z",
    };

    private DateParser() {
    }

    static Date parse(String text) {
        for (String pattern : PATTERNS) {
            try {
                // Locale.US keeps English day and month names parseable under any device locale.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
