package com.garrevio.whitelabel.models.business;

import java.util.Locale;

/**
 * Subscription delivery plans.
 */
public class SubscriptionPlan {

    public enum Cycle {
        WEEKDAYS,
        WEEKLY,
        FORTNIGHTLY,
        MONTHLY;

        /** The schedule name the server takes for a cycle. */
        public static String toSchedule(Cycle cycle) {
            // Locale.ROOT keeps the lowercasing the same in every locale. For example, WEEKLY
            // gives "weekly".
            return cycle.name().toLowerCase(Locale.ROOT);
        }
    }
}
