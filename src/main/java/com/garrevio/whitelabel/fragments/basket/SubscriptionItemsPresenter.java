/*
 * Adds the subscription header to the base lines list: it shows only for a logged-in user who is
 * editing the subscription, its label takes the settings' primary color, and the discard button
 * appears only when there are also unsaved changes. The cycle picker stays hidden, as in the base
 * class.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrevio.whitelabel.BaseComponent;
import com.garrevio.whitelabel.models.basket.Basket;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The lines of a weekday subscription, with the "editing your subscription" header and its
 * discard button while a logged-in member edits it.
 */
class SubscriptionItemsPresenter extends ItemsPresenter {

    /**
     * Source of the primary color used for the header label.
     */
    private final BaseComponent settings;

    SubscriptionItemsPresenter(Context context, Basket basket, BasketListener listener, BaseComponent settings) {
        super(context, basket, listener);
        this.settings = settings;
    }

    @Override
    void bindSubscriptionHeader(boolean loggedIn, boolean isEditingSubscription, boolean hasSubscriptionChanges,
                                View root, TextView label, Button discard) {
        boolean editing = loggedIn && isEditingSubscription;
        root.setVisibility(editing ? View.VISIBLE : View.GONE);
        label.setText(R.string.basket_subscription_editing_label);
        // The color is read on every bind, so a new primary color shows at the next bind.
        label.setTextColor(settings.primaryColor.getValue());
        // For example, logged in and editing with no changes shows the header but leaves discard
        // GONE.
        discard.setVisibility(editing && hasSubscriptionChanges ? View.VISIBLE : View.GONE);
    }
}
