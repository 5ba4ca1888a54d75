/*
 * Builds one RecyclerView adapter over the basket's lines array, drawing each line's name,
 * quantity and price or points, and sending row taps and the minus and plus buttons to the
 * BasketListener. The header and cycle-picker hooks here only hide their views; subclasses
 * override them together with hasCyclePicker, and needsLocationDivider follows from
 * hasCyclePicker. Lines are read when a row is bound, so callers call refresh after the basket
 * changes.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.fragments.DialogHostFragment;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketLine;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.utils.ShareHelper;
import com.garrevio.whitelabel.views.GrayToggleButton;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * Lists the basket lines with their quantity buttons; subtypes add the subscription header and
 * cycle picker. This one shows neither.
 */
abstract class ItemsPresenter {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    ItemsPresenter(Context context, Basket basket, BasketListener listener) {
        this.adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflates with the context given to the constructor rather than the parent's.
                return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.basket_line_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                BasketLine line = basket.lines[position];
                View row = holder.itemView;
                ((TextView) row.findViewById(R.id.tvLineName)).setText(line.name);
                ((TextView) row.findViewById(R.id.tvLineQuantity)).setText(String.valueOf(line.quantity));
                ((TextView) row.findViewById(R.id.tvLinePrice)).setText(line.loyaltyPoints > 0
                        ? line.loyaltyPoints + " pts" : ShareHelper.formatPrice(line.price));
                // Each bind replaces the listeners of a recycled row, so taps always report the
                // line the row now shows.
                row.setOnClickListener(v -> listener.onLineClicked(line));
                row.findViewById(R.id.btnLineDecrement).setOnClickListener(v -> listener.onLineDecrement(line));
                View increment = row.findViewById(R.id.btnLineIncrement);
                // INVISIBLE keeps the button's space, so points lines stay aligned with the others
                // while offering no plus button.
                increment.setVisibility(line.loyaltyPoints > 0 ? View.INVISIBLE : View.VISIBLE);
                increment.setOnClickListener(v -> listener.onLineIncrement(line));
            }

            @Override
            public int getItemCount() {
                // A null lines array counts as no rows.
                return basket.lines != null ? basket.lines.length : 0;
            }
        };
    }

    RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Redraws every row from the basket's current lines.
     */
    void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The default hides the whole header; the label and discard button are left as they are.
     */
    void bindSubscriptionHeader(boolean loggedIn, boolean isEditingSubscription, boolean hasSubscriptionChanges,
                                View root, TextView label, Button discard) {
        root.setVisibility(View.GONE);
    }

    void bindCyclePicker(Store store, DialogHostFragment storeHelper, Basket basket, View layout,
                         GrayToggleButton weekly, GrayToggleButton fortnightly, GrayToggleButton monthly) {
        layout.setVisibility(View.GONE);
    }

    boolean hasCyclePicker() {
        return false;
    }

    /**
     * For example, a SimpleItemsPresenter gives true and a ScheduledItemsPresenter gives false.
     */
    boolean needsLocationDivider() {
        return !hasCyclePicker();
    }
}
