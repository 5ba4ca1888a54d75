package com.garrevio.whitelabel.models.basket;

/**
 * A menu item suggested with the basket.
 */
public class RecommendedItem {
    public int id;
    public String name;
}
