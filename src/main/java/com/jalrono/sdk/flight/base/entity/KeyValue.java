package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

/**
 * A code and its display name (a country, a nationality).
 */
public class KeyValue implements Serializable {

    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
