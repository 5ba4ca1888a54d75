package com.garrevio.whitelabel;

import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.appstyle.AppStyleColor;

import javax.inject.Inject;

/**
 * Styling shared by the screens: the primary colour is the app style's first slot.
 */
public class BaseComponent {

    public AppStyleColor primaryColor;

    @Inject
    public BaseComponent(AppStyle appStyle) {
        // A null first slot falls back to a fixed opaque colour, so primaryColor is never null
        // after construction.
        primaryColor = appStyle.colors.get(0);
        if (primaryColor == null) {
            primaryColor = new AppStyleColor(0xFF3F51B5);
        }
    }
}
