/*
 * Holds one LoyaltyCircle for the singleton's lifetime; it is null until set, and each set
 * replaces the previous reference.
 */
package com.garrevio.whitelabel.models.session;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The last loyalty circle the member summary returned.
 */
@Singleton
public class LoyaltyCircleCache {
    private LoyaltyCircle cached;

    @Inject
    public LoyaltyCircleCache() {
    }

    public LoyaltyCircle getCached() {
        return cached;
    }

    public void set(LoyaltyCircle circle) {
        cached = circle;
    }
}
