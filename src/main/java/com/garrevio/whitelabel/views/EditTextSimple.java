package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A single-line text field in the app's style.
 */
public class EditTextSimple extends AppCompatEditText {

    public EditTextSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the hint, in capitals when asked. */
    public void setHintText(String hint, boolean capitalized) {
        // A null hint is passed through as null even when capitalized is true.
        setHint(capitalized && hint != null ? hint.toUpperCase() : hint);
    }
}
