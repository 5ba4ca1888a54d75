package com.garrevio.whitelabel.logic.usecases.store;

/**
 * A sub store: another store that takes one order method on behalf of a store.
 */
public class JStoreSubStores {

    public int storeId;
    public SubStoreOrderMethod orderMethod;
    public String displayText;
}
