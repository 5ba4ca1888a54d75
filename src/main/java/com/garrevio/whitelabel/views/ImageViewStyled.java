package com.garrevio.whitelabel.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view in the app's style.
 */
public class ImageViewStyled extends AppCompatImageView {

    public ImageViewStyled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable, tinted grey when asked. */
    public void setVectorDrawable(@DrawableRes int drawable, boolean tinted) {
        setImageResource(drawable);
        // The filter is cleared when untinted, so a view reused with tinted false does not keep an
        // earlier grey tint.
        if (tinted) {
            setColorFilter(Color.GRAY);
        } else {
            clearColorFilter();
        }
    }
}
