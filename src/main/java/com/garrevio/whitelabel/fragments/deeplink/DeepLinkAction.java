package com.garrevio.whitelabel.fragments.deeplink;

import com.garrevio.whitelabel.models.business.Store;

/**
 * What a deep link asks for: the store whose details to open.
 */
public final class DeepLinkAction {

    /**
     * May be null; the controller then ignores the action.
     */
    public final Store store;

    public DeepLinkAction(Store store) {
        this.store = store;
    }
}
