package com.garrevio.whitelabel.logic.usecases;

/**
 * One driver-app setting sent with a login.
 */
public class JDriverAppSettings {

    /**
     * Both are plain strings; value is not parsed here.
     */
    public String name;
    public String value;
}
