package com.garrevio.whitelabel.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.text.NumberFormat;
import java.util.Locale;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Sharing the app, and prices as the app shows them.
 */
public class ShareHelper {

    /** Opens the share sheet with the app's name. */
    public static void share(Activity activity, View view) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static String formatPrice(double price) {
        return NumberFormat.getCurrencyInstance(Locale.UK).format(price);
    }
}
