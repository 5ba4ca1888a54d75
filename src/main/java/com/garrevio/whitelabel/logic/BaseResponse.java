package com.garrevio.whitelabel.logic;

/**
 * What every server answer carries besides its result.
 */
public class BaseResponse {

    /**
     * Comes beside the result in each answer that extends this class.
     */
    public String sessionToken;
    public String minAppVersion;
}
