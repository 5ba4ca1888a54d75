package com.garrevio.whitelabel.logic.usecases.store;

/**
 * How a store stands to the user's location: its distance in kilometres and whether it delivers there now.
 */
public class JStoreUserLocationData {

    public int storeId;
    /**
     * Boxed, so a value the server leaves out stays null.
     */
    public Double distance;
    public Boolean isOpenForDelivery;
}
