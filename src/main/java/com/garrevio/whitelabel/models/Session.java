package com.garrevio.whitelabel.models;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The server session this app holds; the server hands out and renews the token.
 */
@Singleton
public class Session {

    /**
     * Null until a response carries one; updateSessionToken only replaces it with a non-empty
     * token.
     */
    private String token;

    @Inject
    public Session() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
