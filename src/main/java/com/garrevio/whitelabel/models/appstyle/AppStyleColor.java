package com.garrevio.whitelabel.models.appstyle;

/**
 * One colour of the app style, as an ARGB int.
 */
public class AppStyleColor {

    /**
     * From Color.parseColor: "#FF0000" gives 0xFFFF0000, fully opaque.
     */
    public int value;

    public AppStyleColor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
