package com.garrevio.whitelabel.models.basket;

/**
 * A discount the store applies to the basket.
 */
public class Discount {
    public String name;
    /**
     * The money this discount takes off the basket.
     */
    public double amount;
}
