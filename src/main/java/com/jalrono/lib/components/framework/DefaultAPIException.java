package com.jalrono.lib.components.framework;

/**
 * A call to the server failed for no reason it gave.
 */
public class DefaultAPIException extends ResultException {

    public DefaultAPIException() {
        super(0, "Something went wrong. Please try again.");
    }
}
