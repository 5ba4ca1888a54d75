package com.garrevio.whitelabel.fragments.autocompleteplaces;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Place suggestions for the start screen's search. This build has no suggestion service, so
 * binding changes nothing; the postcode search and the location button do the finding.
 */
public final class AutocompletePlacesPresenter {

    public AutocompletePlacesPresenter(StartActivity activity) {
    }

    /**
     * Neither callback is called or kept, so nothing reaches the caller through them.
     */
    public void bind(Action1<Boolean> setTransitionsEnabled, Action0 onLocationRequested) {
    }
}
