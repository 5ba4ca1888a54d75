package com.garrevio.whitelabel.models.business;

/**
 * Whether the business sells single orders or subscriptions.
 */
public enum BusinessType {
    STANDARD,
    SUBSCRIPTION
}
