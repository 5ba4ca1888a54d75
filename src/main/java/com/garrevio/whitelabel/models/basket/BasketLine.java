package com.garrevio.whitelabel.models.basket;

/**
 * One basket line: price is the line total; a line with loyalty points is a points redemption.
 */
public class BasketLine {
    public int id;
    public int menuItemId;
    public String name;
    public int quantity;
    public double price;
    public int loyaltyPoints;
    public boolean restricted;
    public boolean deliveryOnly;
    public boolean collectionOnly;

    /**
     * A delivery basket refuses collection-only lines, and a collection basket refuses
     * delivery-only lines.
     */
    public boolean isCompatibleWith(Delivery delivery) {
        return delivery.isDelivery ? !collectionOnly : !deliveryOnly;
    }
}
