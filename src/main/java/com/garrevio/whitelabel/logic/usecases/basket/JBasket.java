/*
 * Holds the basket fields parsed from the server. Basket extends it and overwrites them on each
 * update, and order responses carry one. Each field is public and read directly.
 */
package com.garrevio.whitelabel.logic.usecases.basket;

import com.garrevio.whitelabel.models.basket.BasketLine;
import com.garrevio.whitelabel.models.basket.Coupon;
import com.garrevio.whitelabel.models.basket.Delivery;
import com.garrevio.whitelabel.models.basket.Discount;
import com.garrevio.whitelabel.models.basket.LoyaltyBrief;
import com.garrevio.whitelabel.models.basket.RecommendedItem;
import com.garrevio.whitelabel.models.basket.Surcharge;
import com.garrevio.whitelabel.models.business.SubscriptionPlan;

/**
 * The basket as the server sends it; the server has already worked out the total.
 */
public class JBasket {
    public BasketLine[] lines;
    public double total;
    /**
     * Starts as an empty Delivery, so it is not null before the first update. Basket.update keeps
     * it when a response has none, and meetsMinimumSpend reads it without a null check.
     */
    public Delivery delivery = new Delivery();
    public Surcharge[] surcharges;
    public Discount[] discounts;
    public double membersDiscount;
    public String membersDiscountName;
    public LoyaltyBrief loyalty;
    public Coupon coupon;
    public RecommendedItem[] recommendedItems;
    public SubscriptionPlan.Cycle subscriptionCycle;
    public boolean isEditingSubscription;
    public boolean hasSubscriptionChanges;
    public int[] subscriptionWeekdays;
    public boolean removedItems;
    public String checkoutConflictMessage;
}
