package com.garrevio.whitelabel.logic.usecases;

/**
 * A server answer whose status is false, carrying the server's message.
 */
public class ApiException extends RuntimeException {

    /**
     * Unchecked, so it passes through Rx callbacks undeclared; message is the server's text.
     */
    public ApiException(String message) {
        super(message);
    }
}
