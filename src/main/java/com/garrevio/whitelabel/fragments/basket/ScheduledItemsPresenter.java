/*
 * Keeps the subscription header from its parent and turns the cycle picker on: the picker layout
 * is shown, and each of the three cycle buttons is shown only when the store supports that cycle
 * and toggled only when it matches the basket's cycle. Because hasCyclePicker is true,
 * needsLocationDivider returns false for this presenter.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.content.Context;
import android.view.View;

import com.garrevio.whitelabel.BaseComponent;
import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.business.SubscriptionPlan;
import com.garrevio.whitelabel.views.GrayToggleButton;

/**
 * The lines of a repeating order, with the subscription header and the weekly / fortnightly /
 * monthly picker; a cycle the store does not offer is hidden.
 */
class ScheduledItemsPresenter extends SubscriptionItemsPresenter {

    ScheduledItemsPresenter(Context context, Basket basket, BasketListener listener, BaseComponent settings) {
        super(context, basket, listener, settings);
    }

    @Override
    void bindCyclePicker(Store store, DialogHostFragment storeHelper, Basket basket, View layout,
                         GrayToggleButton weekly, GrayToggleButton fortnightly, GrayToggleButton monthly) {
        layout.setVisibility(View.VISIBLE);
        bindCycle(store, storeHelper, basket, weekly, SubscriptionPlan.Cycle.WEEKLY);
        bindCycle(store, storeHelper, basket, fortnightly, SubscriptionPlan.Cycle.FORTNIGHTLY);
        bindCycle(store, storeHelper, basket, monthly, SubscriptionPlan.Cycle.MONTHLY);
    }

    private static void bindCycle(Store store, DialogHostFragment storeHelper, Basket basket, GrayToggleButton button,
                                  SubscriptionPlan.Cycle cycle) {
        // A null store hides every button, and the short-circuit then skips the supportsCycle
        // call.
        button.setVisibility(store != null && storeHelper.supportsCycle(store, cycle) ? View.VISIBLE : View.GONE);
        // Compares enum identity, so at most one of the three buttons is toggled, and none when
        // the basket's cycle is null; a hidden button still gets its toggle state.
        button.setToggled(basket.subscriptionCycle == cycle, false);
    }

    @Override
    boolean hasCyclePicker() {
        return true;
    }
}
