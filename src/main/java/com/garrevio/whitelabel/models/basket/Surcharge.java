package com.garrevio.whitelabel.models.basket;

/**
 * An optional charge the user can switch on or off.
 */
public class Surcharge {
    public int typeId;
    public String name;
    public double amount;
    /**
     * Whether the user has switched this charge on.
     */
    public boolean selected;
}
