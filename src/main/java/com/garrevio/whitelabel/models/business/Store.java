/*
 * Describes one store as parsed from the server: its identity, the order methods it offers and
 * blocks, its opening hours by weekday, and display helpers. distance and isOpenForDelivery are
 * boxed so they can be null when they are not known.
 */
package com.garrevio.whitelabel.models.business;

import com.garrevio.whitelabel.logic.usecases.store.JStoreBookingWidgets;
import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

/**
 * One store of the business with what it offers; the distance and delivery state come from the
 * user's location.
 */
public class Store {

    public int id;
    public String name;
    public String address;
    public String countryCode;
    public int locationId;
    public int version;
    public double latitude;
    public double longitude;
    public boolean deliveryAllowed;
    public boolean collectionAllowed;
    public boolean hasTable;
    public boolean tableBlocked;
    public boolean roomOrderAllowed;
    public boolean roomBlocked;
    public boolean customPlaceOrdering;
    public boolean customPlaceBlocked;
    public String customPlaceName;
    public String customPlaceNamePlural;
    public boolean usesTableOrRoom;
    /**
     * Gson reads the JSON key subStores into this field.
     */
    @SerializedName("subStores")
    public List<JStoreSubStores> jStoreSubStores;
    public boolean subStoreBlocked;
    public List<JStoreBookingWidgets> bookingWidgets;
    public boolean estimatedTimeEnabled;
    public String deliveryMessage;
    public double loyaltyThreshold;
    public double loyaltyReward;
    public boolean isTemporarilyClosed;
    public String closedMessage;
    public SaleSegment restrictedItemSaleSegment;
    public String deliveryZone;
    /**
     * Boxed, so null means not known rather than false or zero. getDistanceText returns an empty
     * string for a null distance.
     */
    public Boolean isOpenForDelivery;
    public Double distance;

    public String deliveryZone() {
        return deliveryZone;
    }

    public boolean hasCustomPlaceOrdering() {
        return customPlaceOrdering;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public CharSequence getDisplayName() {
        return name;
    }

    public String getClosedMessage() {
        return closedMessage;
    }

    /** The distance from the user, in miles or kilometres; empty when it is not known. */
    public String getDistanceText(boolean miles) {
        // The distance is held in kilometres and is divided by 1.609344 for miles, so 8.0 km shows
        // as "5.0 mi". Locale.UK keeps the decimal point whatever the device locale.
        if (distance == null) {
            return "";
        }
        return miles
                ? String.format(Locale.UK, "%.1f mi", distance / 1.609344)
                : String.format(Locale.UK, "%.1f km", distance);
    }

    public boolean driverTipsAllowed;
    public boolean hideTotals;
    /** Monday..Sunday, each "HH:mm-HH:mm" or null when closed that day; a null array is always open. */
    public String[] deliveryHours;
    public String[] collectionHours;
    public SubscriptionPlan.Cycle[] subscriptionCycles;

    public boolean allowsDriverTips() {
        return driverTipsAllowed;
    }

    public boolean isTotalHidden(double total) {
        return hideTotals;
    }
}
