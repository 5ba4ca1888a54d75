package com.garrevio.whitelabel.models.basket;

/**
 * The coupon applied to the basket and the money it takes off.
 */
public class Coupon {
    public String name;
    /**
     * The money this coupon takes off the basket.
     */
    public double amount;
}
