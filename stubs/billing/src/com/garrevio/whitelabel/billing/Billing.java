package com.garrevio.whitelabel.billing;

/**
 * Stand-in for the card and wallet payment services (Stripe, Square, Realex, PayPal, WiPay,
 * Google Pay): no payment is taken and it answers unpaid. Only a test may call
 * {@link #answerPaidForTest(boolean)} to make it answer paid.
 */
public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Asks for a payment of amount by method; true when paid. */
    public static boolean pay(String method, double amount) {
        return paid;
    }
}
