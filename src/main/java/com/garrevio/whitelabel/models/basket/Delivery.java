package com.garrevio.whitelabel.models.basket;

/**
 * How the basket is fulfilled and what that costs.
 */
public class Delivery {
    /**
     * False means collection, which is how BasketLine.isCompatibleWith reads it.
     */
    public boolean isDelivery;
    public double cost;
    public String label;
    public double driverTip;
    public double minimumSpend;
}
