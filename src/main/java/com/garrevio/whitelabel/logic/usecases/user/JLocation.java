package com.garrevio.whitelabel.logic.usecases.user;

/**
 * A position the server sends back for the user.
 */
public class JLocation {

    /**
     * Primitive, so a coordinate left out reads as 0.0, not null.
     */
    public double lat;
    public double lng;
}
