/*
 * Holds one string value with plain accessors and leaves refresh() for subclasses to define.
 */
package com.jalrono.sdk.flight.base.auth;

public abstract class AuthSession {

    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public abstract void refresh();
}
