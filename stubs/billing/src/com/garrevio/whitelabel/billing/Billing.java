package com.garrevio.whitelabel.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the card and wallet payment services (Stripe, Square, Realex, PayPal, WiPay,
 * Google Pay): no payment is taken and it answers unpaid, and no saved card is chosen. Only a test
 * may call {@link #answerPaidForTest(boolean)} to make it answer paid, or
 * {@link #chooseCardForTest(String, String)} to give it a card.
 */
public final class Billing {
    private static boolean paid;
    private static final Map<String, String> cards = new HashMap<>();

    private Billing() {
    }

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void chooseCardForTest(String service, String card) {
        cards.put(service, card);
    }

    /** Asks the member to choose their saved card of the service; its id, or null when none. */
    public static String chooseCard(String service) {
        return cards.get(service);
    }

    /** Asks for a payment of amount by method; true when paid. */
    public static boolean pay(String method, double amount) {
        return paid;
    }
}
