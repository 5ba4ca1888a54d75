package com.garrevio.whitelabel.logic;

/**
 * A one-time value the server wants with calls that carry credentials.
 */
public final class NonceResponse extends BaseResponse {

    public Result result;

    public static final class Result extends BaseResult {
        /**
         * Read through result; the session token and version come from BaseResponse.
         */
        public String nonce;
    }
}
