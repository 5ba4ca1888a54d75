package com.garrevio.whitelabel.fragments.storereview;

/**
 * The user's answer to the request to review the app.
 */
public enum StoreReviewAction {
    RATE,
    /**
     * The presenter takes no action for LATER.
     */
    LATER
}
