package com.garrevio.whitelabel.fragments.storereview;

/**
 * The screen side of the review request: a screen that takes the answer implements Callback.
 */
public final class StoreReviewDialog {

    public interface Callback {
        void onStoreReviewAction(StoreReviewAction action);
    }

    /**
     * Never instantiated; the class only holds Callback.
     */
    private StoreReviewDialog() {
    }
}
