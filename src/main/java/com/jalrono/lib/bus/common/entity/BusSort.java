/*
 * The four orderings that bus results can be sorted by.
 */
package com.jalrono.lib.bus.common.entity;

public enum BusSort {
    FARE,
    DEPART_TIME,
    DURATION,
    SCORE
}
