/*
 * Turns ISO weekday numbers into day names in the UK locale, sorted by the TreeSet first, so {3,
 * 1} gives "Monday, Wednesday".
 */
package com.garrevio.whitelabel.models.business;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Names of ISO weekdays (1 = Monday ... 7 = Sunday).
 */
public class Weekdays {

    public static String join(Set<Integer> days) {
        List<String> names = new ArrayList<>();
        for (int day : new TreeSet<>(days)) {
            // Joda-Time gives each name; a number outside 1 to 7 makes withDayOfWeek throw.
            names.add(new LocalDate().withDayOfWeek(day).dayOfWeek().getAsText(Locale.UK));
        }
        return android.text.TextUtils.join(", ", names);
    }
}
