package com.garrevio.whitelabel.logic.usecases.store;

/**
 * The order method a sub store takes.
 */
public enum SubStoreOrderMethod {
    TABLE,
    DELIVERY,
    COLLECTION,
    ROOM,
    CUSTOM_PLACE
}
