package com.garrevio.whitelabel.fragments.basket;

import com.garrevio.whitelabel.models.basket.BasketLine;
import com.garrevio.whitelabel.models.basket.RecommendedItem;

/**
 * What the basket rows report back to the basket screen.
 */
public interface BasketListener {

    /**
     * Called when a row itself is tapped. The quantity buttons report through the two methods
     * below instead.
     */
    void onLineClicked(BasketLine line);

    /**
     * Only reachable for lines not paid in loyalty points, because the plus button is hidden on
     * those rows.
     */
    void onLineIncrement(BasketLine line);

    void onLineDecrement(BasketLine line);

    void onRecommendedItemClicked(RecommendedItem item);
}
