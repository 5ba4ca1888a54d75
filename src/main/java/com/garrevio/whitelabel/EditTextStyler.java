/*
 * Makes a text field single-line, asks the keyboard for capital letters, and sets dark grey text
 * with a grey hint; the constructor does not keep its context.
 */
package com.garrevio.whitelabel;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;

import com.garrevio.whitelabel.views.EditTextSimple;

/**
 * Gives a text field the app's single-line, upper-case code entry look.
 */
public class EditTextStyler {

    public EditTextStyler(Context context) {
    }

    public void apply(EditTextSimple editText) {
        editText.setSingleLine(true);
        // The caps flag only asks the keyboard for capitals; it does not convert lower case that
        // gets typed.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editText.setTextColor(Color.DKGRAY);
        editText.setHintTextColor(Color.GRAY);
    }
}
