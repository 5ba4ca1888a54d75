/*
 * An AppCompatButton with no behaviour of its own; it adds only the constructor that layout
 * inflation calls.
 */
package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button in the app's style.
 */
public class StyledButton extends AppCompatButton {

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
