package com.garrevio.whitelabel.logic;

/**
 * The status and message of a server result.
 */
public class BaseResult {

    /**
     * false marks a failed call, and message then holds the server's text.
     */
    public boolean status;
    public String message;
}
