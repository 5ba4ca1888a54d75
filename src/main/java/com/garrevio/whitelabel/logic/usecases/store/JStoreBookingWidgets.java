package com.garrevio.whitelabel.logic.usecases.store;

/**
 * A web booking page a store offers, shown as a button of its own.
 */
public class JStoreBookingWidgets {

    public String url;
    public String type;
    public String buttonName;
}
