/*
 * Holds the basket singleton, which update overwrites wholesale from each server basket and
 * publishes through a subject to observers on the main thread. The query methods read only the
 * copied fields, except getIncompatibleWeekdays. That method looks the store up in StoreCache and
 * asks the lazily built DialogHostFragment about opening days.
 */
package com.garrevio.whitelabel.models.basket;

import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.logic.usecases.basket.JBasket;
import com.garrevio.whitelabel.models.business.SaleSegment;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.cache.StoreCache;
import com.garrevio.whitelabel.utils.DateTimeHelper;

import org.joda.time.DateTime;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * The user's basket as the server last sent it; observers hear of each update on the main thread.
 */
@Singleton
public class Basket extends JBasket {

    public boolean hasChanged;

    /**
     * A PublishSubject gives subscribers only the updates made after they subscribe. update emits
     * on whatever thread calls it, and observeChanges moves delivery to the main thread.
     */
    private final PublishSubject<Basket> changes = PublishSubject.create();
    private final StoreCache storeCache;
    private final Lazy<DialogHostFragment> storeHelper;

    @Inject
    public Basket(StoreCache storeCache, Lazy<DialogHostFragment> storeHelper) {
        this.storeCache = storeCache;
        this.storeHelper = storeHelper;
    }

    public void update(JBasket basket, boolean modifyDeliveryDetails) {
        lines = basket.lines;
        total = basket.total;
        // A null delivery from the server keeps the current one, so delivery stays non-null for
        // meetsMinimumSpend. Every other field is replaced, even with null.
        if (basket.delivery != null) {
            delivery = basket.delivery;
        }
        surcharges = basket.surcharges;
        discounts = basket.discounts;
        membersDiscount = basket.membersDiscount;
        membersDiscountName = basket.membersDiscountName;
        loyalty = basket.loyalty;
        coupon = basket.coupon;
        recommendedItems = basket.recommendedItems;
        subscriptionCycle = basket.subscriptionCycle;
        isEditingSubscription = basket.isEditingSubscription;
        hasSubscriptionChanges = basket.hasSubscriptionChanges;
        subscriptionWeekdays = basket.subscriptionWeekdays;
        removedItems = basket.removedItems;
        checkoutConflictMessage = basket.checkoutConflictMessage;
        // hasChanged is set on every update and is not cleared here.
        hasChanged = true;
        changes.onNext(this);
    }

    public Observable<Basket> observeChanges() {
        return changes.observeOn(AndroidSchedulers.mainThread());
    }

    public BasketLine[] getItems() {
        return lines;
    }

    public boolean hasRemovedItems() {
        return removedItems;
    }

    public void setRemovedItems(boolean removedItems) {
        this.removedItems = removedItems;
    }

    public int getItemCount() {
        // Sums quantities, not lines: lines with quantities 2 and 3 count 5. A null lines array
        // counts 0.
        int count = 0;
        if (lines != null) {
            for (BasketLine line : lines) {
                count += line.quantity;
            }
        }
        return count;
    }

    public double getTotal() {
        return total;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public RecommendedItem[] getRecommendedItems() {
        return recommendedItems;
    }

    /** The subscription's weekdays on which that store does not take orders by that method. */
    public Set<Integer> getIncompatibleWeekdays(int storeId, boolean forDelivery) {
        Set<Integer> days = new HashSet<>();
        Store store = storeCache.getStore(storeId);
        // An unknown store, or no subscription weekdays, gives an empty set.
        if (store != null && subscriptionWeekdays != null) {
            for (int day : subscriptionWeekdays) {
                if (!storeHelper.get().opensOn(store, forDelivery, day)) {
                    days.add(day);
                }
            }
        }
        return days;
    }

    public boolean hasCheckoutConflict() {
        return checkoutConflictMessage != null && !checkoutConflictMessage.isEmpty();
    }

    public String getCheckoutConflictMessage() {
        return checkoutConflictMessage;
    }

    /** The order before delivery cost and tip must reach the delivery minimum. */
    public boolean meetsMinimumSpend() {
        // For example, a total of 25 with delivery cost 3 and tip 2 leaves 20, which meets a
        // minimum spend of 20.
        return total - delivery.cost - delivery.driverTip >= delivery.minimumSpend;
    }

    /** False when a restricted line is in the basket outside the store's sale hours. */
    public boolean canSellRestrictedItems(Store store) {
        boolean restricted = false;
        if (lines != null) {
            for (BasketLine line : lines) {
                restricted |= line.restricted;
            }
        }
        SaleSegment segment = store != null ? store.restrictedItemSaleSegment : null;
        // With no restricted line, or a store without a sale window, the sale is allowed.
        if (!restricted || segment == null) {
            return true;
        }
        DateTime now = DateTimeHelper.now();
        int minute = now.getMinuteOfDay();
        // Compares minutes of the day, start inclusive and end exclusive. With a 10:00 to 22:00
        // window, 21:59 is minute 1319 and passes, while 22:00 is minute 1320 and fails.
        return minute >= segment.startTime.getMinuteOfDay() && minute < segment.endTime.getMinuteOfDay();
    }
}
