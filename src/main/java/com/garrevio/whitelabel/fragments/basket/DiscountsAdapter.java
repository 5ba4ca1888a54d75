/*
 * Shows one row per discount in the injected basket, with the discount's name and its amount
 * formatted by ShareHelper and placed into the price_discount string. The basket is read when a
 * row is bound, so after its discounts change the owner calls refresh, which redraws every row.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.Discount;
import com.garrevio.whitelabel.utils.ShareHelper;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The discounts the store applied to the basket.
 */
public class DiscountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled by the inject call in the constructor, before any row can be bound.
     */
    @Inject
    Basket basket;

    DiscountsAdapter() {
        AppComponent.get().inject(this);
    }

    void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.basket_price_row, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Indexes the basket's current array; the position is bounded by the count getItemCount
        // reported.
        Discount item = basket.discounts[position];
        ((TextView) holder.itemView.findViewById(R.id.tvRowName)).setText(item.name);
        ((TextView) holder.itemView.findViewById(R.id.tvRowAmount)).setText(holder.itemView.getContext().getString(R.string.price_discount, ShareHelper.formatPrice(item.amount)));
    }

    @Override
    public int getItemCount() {
        // A null discounts array counts as no rows rather than failing.
        return basket.discounts != null ? basket.discounts.length : 0;
    }
}
