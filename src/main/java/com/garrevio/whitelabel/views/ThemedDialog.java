/*
 * Static helpers that build and show dialogs on the spot: a MaterialDialog for confirms, and an
 * AppCompat AlertDialog with two fields for text-and-password input.
 */
package com.garrevio.whitelabel.views;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.activities.BaseActivity;

import rx.functions.Action2;
import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Dialogs in the app's style.
 */
public class ThemedDialog {

    /**
     * A bare MaterialDialog builder; showConfirm starts from it too.
     */
    public static MaterialDialog.Builder builder(Context context) {
        return new MaterialDialog.Builder(context);
    }

    public static void showConfirm(BaseActivity activity, String title, String message, String positive, String negative,
                                   MaterialDialog.ButtonCallback callback) {
        // Both buttons report through the one ButtonCallback, and the dialog shows immediately.
        builder(activity)
                .title(title)
                .content(message)
                .positiveText(positive)
                .negativeText(negative)
                .callback(callback)
                .show();
    }

    /** Asks for a text and a password; the title is also the OK button, which hands on the text trimmed and the password. */
    public static void askTextAndPassword(Context context, @StringRes int title, @StringRes int textHint, @StringRes int passwordHint,
                                          Action2<String, String> onOk) {
        // The fields are made new on each call and read only in the OK handler, so their text is
        // taken when OK is pressed.
        EditText text = new EditText(context);
        text.setHint(textHint);
        EditText password = new EditText(context);
        password.setHint(passwordHint);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(text);
        fields.addView(password);
        // Cancel's null listener just closes the dialog, and closing it any other way also skips
        // onOk. Only the text field is trimmed, so spaces in the password are kept.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(fields)
                .setPositiveButton(title, (dialog, which) -> onOk.call(text.getText().toString().trim(), password.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
