/*
 * Two-value flag choosing between an arrival time and a departure time.
 */
package com.jalrono.train.ixitrain.common.view

enum class TimeMode {
    ARRIVAL, DEPARTURE
}
