package com.garrevio.whitelabel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Injected into the start and subscriptions screens; they use no member of it.
 */
@Singleton
public class Navigator {

    /**
     * It holds no state, and as a singleton every injection gets the same instance.
     */
    @Inject
    public Navigator() {
    }
}
