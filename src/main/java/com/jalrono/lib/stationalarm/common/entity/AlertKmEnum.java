package com.jalrono.lib.stationalarm.common.entity;

/**
 * How far before the station the alarm rings, in km.
 */
public enum AlertKmEnum {
    FIVE(5), TEN(10), FIFTEEN(15), TWENTY(20);

    private final int value;

    AlertKmEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
