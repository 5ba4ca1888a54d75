/*
 * Shows one row per surcharge of the injected basket, each with its name, its formatted amount and
 * a check box set from the surcharge's selected flag. A tap on the box reports the surcharge and
 * its new state through OnToggleListener; this adapter changes nothing in the basket itself, so
 * the owner updates the basket and calls refresh, which rebinds every box from selected.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.Surcharge;
import com.garrevio.whitelabel.utils.ShareHelper;

import javax.inject.Inject;

import uk.co.hungrrr.redcloakfishbar.R;

/**
 * The basket's optional surcharges, each with a check box that reports the toggle.
 */
public class SurchargesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the surcharge and the box's checked state as it is right after the tap.
     */
    interface OnToggleListener {
        void onToggle(Surcharge item, boolean isChecked);
    }

    /**
     * Filled by the inject call in the constructor.
     */
    @Inject
    Basket basket;

    private final OnToggleListener listener;

    /**
     * Both the listener and the injected basket are set here, before the first row is bound.
     */
    SurchargesAdapter(OnToggleListener listener) {
        this.listener = listener;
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
        Surcharge item = basket.surcharges[position];
        CheckBox checkBox = holder.itemView.findViewById(R.id.cbRow);
        // The shared price row layout is used here with its check box shown explicitly.
        checkBox.setVisibility(View.VISIBLE);
        // Setting the state does not fire an OnClickListener, so binding a row never reports a
        // toggle; only a user tap does.
        checkBox.setChecked(item.selected);
        // isChecked is read at tap time, which gives the state after the tap.
        checkBox.setOnClickListener(v -> listener.onToggle(item, checkBox.isChecked()));
        ((TextView) holder.itemView.findViewById(R.id.tvRowName)).setText(item.name);
        ((TextView) holder.itemView.findViewById(R.id.tvRowAmount)).setText(ShareHelper.formatPrice(item.amount));
    }

    @Override
    public int getItemCount() {
        // A null surcharges array counts as no rows.
        return basket.surcharges != null ? basket.surcharges.length : 0;
    }
}
