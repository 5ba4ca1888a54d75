package com.garrevio.whitelabel.models.business;

/**
 * Which flow the start screen runs for the business.
 */
public enum AppInterfaceType {
    POSTCODE_SEARCH,
    STORE_LIST,
    ORDER_METHOD
}
