package com.garrevio.whitelabel.fragments.storereview;

import android.content.Intent;
import android.net.Uri;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;

/**
 * Rating the app opens its app-store page; later does nothing.
 */
public final class StoreReviewPresenter {

    private final StartActivity activity;

    public StoreReviewPresenter(StartActivity activity) {
        this.activity = activity;
    }

    public void handle(StoreReviewAction action) {
        if (action == StoreReviewAction.RATE) {
            // The package name is read from the running app, so the link names whatever package is
            // installed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
    }
}
