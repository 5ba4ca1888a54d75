package com.garrevio.whitelabel;

import com.garrevio.whitelabel.models.basket.BasketLine;
import com.garrevio.whitelabel.models.business.Store;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Records screen views and basket changes; there is no analytics service, so events go to the log.
 */
@Singleton
public class Analytics {

    @Inject
    public Analytics() {
    }

    public void trackScreen(String screen) {
        track("screen " + screen);
    }

    public void trackQuantityChange(BasketLine line, int delta, Store store) {
        // A missing store is logged as store 0, so every quantity event has the same shape.
        track("quantity " + line.id + " " + delta + " store " + (store != null ? store.id : 0));
    }

    private void track(String event) {
        Timber.d("analytics %s", event);
    }
}
