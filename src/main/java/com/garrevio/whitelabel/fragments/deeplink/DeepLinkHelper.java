package com.garrevio.whitelabel.fragments.deeplink;

import com.garrevio.whitelabel.models.business.Store;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The deep-link controller as a screen other than the start screen attaches it.
 */
public final class DeepLinkHelper extends DeepLinkController {

    public DeepLinkHelper(boolean fromBasket, Action1<Store> showStoreDetails, Object... otherTargets) {
        super(fromBasket, showStoreDetails, otherTargets);
    }

    /**
     * Same as a resume of the controller, which does nothing; links still come through handle.
     */
    public void attach(CompositeSubscription scope, boolean visible) {
        onResume(scope, visible);
    }
}
