package com.garrevio.whitelabel.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button of a choice group: dark when toggled on, light grey when off.
 */
public class GrayToggleButton extends AppCompatButton {

    public GrayToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToggled(boolean toggled, boolean animate) {
        // The selected state follows the toggle, so selector drawables match the colours set
        // below.
        setSelected(toggled);
        setBackgroundColor(toggled ? Color.DKGRAY : Color.LTGRAY);
        setTextColor(toggled ? Color.WHITE : Color.BLACK);
    }
}
