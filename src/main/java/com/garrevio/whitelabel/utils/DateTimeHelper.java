package com.garrevio.whitelabel.utils;

import org.joda.time.DateTime;

/**
 * The clock and time formats of the app.
 */
public class DateTimeHelper {

    public static DateTime now() {
        return DateTime.now();
    }

    public static class Formatter {

        /** A time of day as HH:mm. */
        public static String format(DateTime time) {
            // Uses the 24-hour clock in the time's own zone. For example, 9:05 pm gives "21:05".
            return time.toString("HH:mm");
        }
    }
}
