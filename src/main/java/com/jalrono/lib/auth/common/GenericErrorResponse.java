package com.jalrono.lib.auth.common;

/**
 * An auth error as the newer API hands it on: the server's code and message.
 */
public class GenericErrorResponse extends AuthError implements Response {

    public GenericErrorResponse(int code, String message) {
        super(code, message);
    }
}
