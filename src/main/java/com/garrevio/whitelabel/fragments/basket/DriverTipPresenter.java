/*
 * Inflates one price row into a placeholder at construction, labels it as the driver tip, and on
 * each update shows or hides it with its divider and writes the tip amount. The row shows only
 * when the store takes tips and the order is a delivery.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevio.whitelabel.utils.ShareHelper;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The driver tip row: shown for delivery orders of stores that take tips.
 */
class DriverTipPresenter {

    private final ViewGroup placeholder;
    private final View divider;
    private final boolean showDivider;
    private final TextView amount;

    DriverTipPresenter(Context context, ViewGroup placeholder, View divider, boolean showDivider, boolean editable) {
        this.placeholder = placeholder;
        this.divider = divider;
        this.showDivider = showDivider;
        // attachToRoot is true, so the row becomes a child of the placeholder and the findViewById
        // calls on the placeholder below find its views.
        LayoutInflater.from(context).inflate(R.layout.basket_price_row, placeholder, true);
        ((TextView) placeholder.findViewById(R.id.tvRowName)).setText(R.string.basket_driver_tip);
        amount = placeholder.findViewById(R.id.tvRowAmount);
    }

    void update(boolean storeAllowsTips, boolean isDelivery, double driverTip) {
        boolean visible = storeAllowsTips && isDelivery;
        placeholder.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider needs both the row shown and the constructor's flag; for example, visible
        // but showDivider false leaves the divider GONE.
        divider.setVisibility(visible && showDivider ? View.VISIBLE : View.GONE);
        // The amount is written even while hidden, so it is current if the row later reappears.
        amount.setText(ShareHelper.formatPrice(driverTip));
    }
}
