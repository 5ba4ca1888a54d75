package com.garrevio.whitelabel.models.basket;

/**
 * Loyalty by points to redeem, by count of orders, or none.
 */
public enum LoyaltyType {
    /**
     * NONE is what BusinessProfile.getLoyaltyType returns when no type was sent.
     */
    POINTS, ORDERS, NONE
}
