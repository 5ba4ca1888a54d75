package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A small button for quantity and remove actions.
 */
public class QuantityButtonStyled extends AppCompatButton {

    public QuantityButtonStyled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
