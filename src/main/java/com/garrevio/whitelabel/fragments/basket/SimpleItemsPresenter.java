/*
 * Uses the base presenter unchanged: the lines list, a hidden subscription header, a hidden cycle
 * picker, and needsLocationDivider returning true.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.content.Context;

import com.garrevio.whitelabel.models.basket.Basket;

/**
 * The lines of a one-off order.
 */
class SimpleItemsPresenter extends ItemsPresenter {

    SimpleItemsPresenter(Context context, Basket basket, BasketListener listener) {
        super(context, basket, listener);
    }
}
