package com.jalrono.lib.auth.common;

/**
 * A Wrapper for presentation of error action received from the Auth api
 */

public class AuthError implements AuthResult {
    protected           int    code;
    protected           String message;

    public AuthError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True for exactly the four codes below; any other code, including unlisted server codes,
     * gives false.
     */
    public boolean isRetryable() {
        return code == 40103
                || code == 1085
                || code == 1083
                || code == 1084;
    }
}
