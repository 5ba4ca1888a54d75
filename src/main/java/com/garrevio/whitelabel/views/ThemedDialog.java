package com.garrevio.whitelabel.views;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.activities.BaseActivity;

/**
 * Dialogs in the app's style.
 */
public class ThemedDialog {

    public static MaterialDialog.Builder builder(Context context) {
        return new MaterialDialog.Builder(context);
    }

    public static void showConfirm(BaseActivity activity, String title, String message, String positive, String negative,
                                   MaterialDialog.ButtonCallback callback) {
        builder(activity)
                .title(title)
                .content(message)
                .positiveText(positive)
                .negativeText(negative)
                .callback(callback)
                .show();
    }
}
