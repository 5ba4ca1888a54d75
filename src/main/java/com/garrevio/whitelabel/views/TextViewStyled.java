package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's style.
 */
public class TextViewStyled extends AppCompatTextView {

    /**
     * Only this attribute constructor exists, so the view can be inflated from a layout but not
     * built in code.
     */
    public TextViewStyled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
