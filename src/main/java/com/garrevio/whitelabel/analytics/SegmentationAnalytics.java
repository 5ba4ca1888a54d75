/*
 * Logs the user's segment from the user details cache at info level.
 */
package com.garrevio.whitelabel.analytics;

import com.garrevio.whitelabel.models.cache.UserDetailsCache;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Reports the member's segment after it changes.
 */
public class SegmentationAnalytics {

    private final UserDetailsCache userDetailsCache;

    @Inject
    public SegmentationAnalytics(UserDetailsCache userDetailsCache) {
        this.userDetailsCache = userDetailsCache;
    }

    public void onSegmentChanged() {
        // The segment is read when this is called, so call it after the cache holds the new value.
        Timber.i("segment changed to %d", userDetailsCache.segment);
    }
}
