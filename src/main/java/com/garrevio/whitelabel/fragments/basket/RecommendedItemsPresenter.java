/*
 * Rebuilds the placeholder's buttons on every setItems call, one button per recommended item that
 * reports its item to the listener when tapped. The placeholder then hides when it holds no
 * button, and onChanged runs so the owner can react to the new size.
 */
package com.garrevio.whitelabel.fragments.basket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrevio.whitelabel.models.basket.RecommendedItem;

/**
 * A button per recommended item; the placeholder hides when there is none.
 */
class RecommendedItemsPresenter {

    private final BasketListener listener;
    private final ViewGroup placeholder;
    private final Runnable onChanged;

    RecommendedItemsPresenter(BasketListener listener, ViewGroup placeholder, Runnable onChanged) {
        this.listener = listener;
        this.placeholder = placeholder;
        this.onChanged = onChanged;
    }

    void setItems(RecommendedItem[] items) {
        // Clearing first means repeated calls replace the buttons instead of adding to them.
        placeholder.removeAllViews();
        if (items != null) {
            for (RecommendedItem item : items) {
                Button button = new Button(placeholder.getContext());
                button.setText(item.name);
                button.setOnClickListener(v -> listener.onRecommendedItemClicked(item));
                placeholder.addView(button);
            }
        }
        // A null array and an empty array both leave no children, so the placeholder is GONE.
        placeholder.setVisibility(placeholder.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // Runs after every call, whether or not the items changed.
        onChanged.run();
    }
}
