package com.garrevio.whitelabel.models.basket;

/**
 * The member's loyalty state for this basket; discountAmount is the money loyalty or the
 * referral credit takes off.
 */
public class LoyaltyBrief {
    /**
     * This field has no default, unlike BusinessProfile.getLoyaltyType, which maps a missing type
     * to NONE.
     */
    public LoyaltyType type;
    public int pointsToEarn;
    public int pointsRedeemed;
    public int pointsAvailable;
    public int minPointsToRedeem;
    public int maxPointsPerOrder;
    public double pointValue;
    public double minimumOrderTotal;
    public double discountAmount;
    public double referralAmount;
    public String programName;
}
