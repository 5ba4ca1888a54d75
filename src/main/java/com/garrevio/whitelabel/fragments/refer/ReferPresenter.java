package com.garrevio.whitelabel.fragments.refer;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;

import rx.subscriptions.CompositeSubscription;

/**
 * Hook for referral offers on the start screen; this build has none, so a resume shows nothing.
 */
public final class ReferPresenter {

    /**
     * The activity is accepted to match callers but not kept.
     */
    public ReferPresenter(StartActivity activity) {
    }

    public void onResume(CompositeSubscription scope) {
    }
}
