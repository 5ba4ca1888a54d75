package com.garrevio.whitelabel.models;

/**
 * How an order reaches the customer.
 */
public enum OrderType {
    COLLECTION,
    DELIVERY,
    TABLE,
    ROOM_ORDER,
    CUSTOM_PLACE_ORDER;

    /** The method name the server takes; room and custom-place orders are table orders told apart by flags. */
    public static String toApiValue(OrderType orderType) {
        // TABLE, ROOM_ORDER, CUSTOM_PLACE_ORDER and any later constant map to "table"; a null
        // argument throws.
        switch (orderType) {
            case DELIVERY:
                return "delivery";
            case COLLECTION:
                return "collection";
            default:
                return "table";
        }
    }
}
