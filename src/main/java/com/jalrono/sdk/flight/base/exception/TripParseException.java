/*
 * Checked exception for a trip that could not be parsed, carrying only a message.
 */
package com.jalrono.sdk.flight.base.exception;

public class TripParseException extends Exception {

    private static final long serialVersionUID = -2916426946288149388L;

    public TripParseException(String message) {
        super(message);
    }
}
