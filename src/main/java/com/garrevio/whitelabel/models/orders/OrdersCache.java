package com.garrevio.whitelabel.models.orders;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's past orders as last loaded; reset when the user changes.
 */
@Singleton
public class OrdersCache {

    public final List<Object> orders = new ArrayList<>();

    @Inject
    public OrdersCache() {
    }

    /**
     * Empties the same final list in place, so existing references see the reset.
     */
    public void reset() {
        orders.clear();
    }
}
