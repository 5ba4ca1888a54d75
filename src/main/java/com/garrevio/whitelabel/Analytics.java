package com.garrevio.whitelabel;

import com.garrevio.whitelabel.models.basket.BasketLine;
import com.garrevio.whitelabel.models.business.Store;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Records screen views and basket changes; there is no analytics service, so events go to the log
 * and to {@link #events}.
 */
@Singleton
public class Analytics {

    public final List<String> events = new ArrayList<>();

    @Inject
    public Analytics() {
    }

    public void trackScreen(String screen) {
        track("screen " + screen);
    }

    public void trackQuantityChange(BasketLine line, int delta, Store store) {
        track("quantity " + line.id + " " + delta + " store " + (store != null ? store.id : 0));
    }

    private void track(String event) {
        events.add(event);
        Timber.d("analytics %s", event);
    }
}
