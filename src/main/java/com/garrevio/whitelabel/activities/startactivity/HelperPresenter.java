package com.garrevio.whitelabel.activities.startactivity;

import android.widget.FrameLayout;

import rx.subscriptions.CompositeSubscription;

/**
 * Hook for start-screen help around the flow content; this build has no help to show, so every
 * step leaves the screen as it is.
 */
public final class HelperPresenter {

    /**
     * No reference to the activity is kept.
     */
    public HelperPresenter(StartActivity activity) {
    }

    public void init() {
    }

    public void onResume(CompositeSubscription scope) {
    }

    public void bind(FrameLayout content) {
    }
}
