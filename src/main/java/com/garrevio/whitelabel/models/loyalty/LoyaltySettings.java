package com.garrevio.whitelabel.models.loyalty;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loyalty settings holder; the basket only takes it in.
 */
@Singleton
public class LoyaltySettings {
    @Inject
    public LoyaltySettings() {
    }
}
