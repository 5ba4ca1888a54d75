package com.garrevio.whitelabel.fragments.deeplink;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.models.business.Store;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Sends a deep link to the screen that shows it. Store details are the only target; the further
 * targets callers may pass are left out and ignored.
 */
public class DeepLinkController {

    private final Action1<Store> showStoreDetails;

    /**
     * fromBasket and otherTargets are accepted to match callers but are not kept, so they change
     * nothing.
     */
    public DeepLinkController(boolean fromBasket, Action1<Store> showStoreDetails, Object... otherTargets) {
        this.showStoreDetails = showStoreDetails;
    }

    /** Deep links arrive through handle, so nothing waits here for a resume. */
    public void onResume(CompositeSubscription scope, boolean visible) {
    }

    public void handle(StartActivity activity, DeepLinkAction action) {
        // A controller without a target, or an action without a store, does nothing.
        if (showStoreDetails != null && action.store != null) {
            showStoreDetails.call(action.store);
        }
    }
}
