package com.garrevio.whitelabel.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Prices as the app shows them.
 */
public class ShareHelper {

    public static String formatPrice(double price) {
        // Always pounds sterling, whatever the device locale. For example, 3.5 gives "£3.50".
        return NumberFormat.getCurrencyInstance(Locale.UK).format(price);
    }
}
