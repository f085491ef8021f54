/*
 * Three levels, GREEN, YELLOW and RED, carrying no values or methods.
 */
package com.jalrono.sdk.flight.base.entity;

public enum ColorRange {
    GREEN,

    YELLOW,

    RED
}
