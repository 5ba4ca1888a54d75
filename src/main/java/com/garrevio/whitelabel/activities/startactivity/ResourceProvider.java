package com.garrevio.whitelabel.activities.startactivity;

import javax.inject.Inject;

/**
 * Resource access for the start screen's view model; the view model takes it but reads nothing yet.
 */
public class ResourceProvider {

    @Inject
    public ResourceProvider() {
    }
}
