package com.jalrono.lib.components.framework;

/**
 * An error the server or a job reports, with its code and message.
 */
public class ResultException extends Exception {

    private final int code;

    public ResultException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
