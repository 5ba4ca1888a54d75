package com.garrevio.whitelabel.models.session;

/**
 * The member's order-count loyalty: how many orders are collected towards the reward.
 */
public class LoyaltyCircle {
    public int collectedCount;
}
