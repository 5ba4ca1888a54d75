package com.garrevio.whitelabel.fragments.deeplink;

/**
 * The screen side of a deep link: a screen that can act on one implements Callback.
 */
public final class DeepLinkDialog {

    public interface Callback {
        void onDeepLinkAction(DeepLinkAction action);
    }

    /**
     * Never instantiated; the class only holds Callback.
     */
    private DeepLinkDialog() {
    }
}
