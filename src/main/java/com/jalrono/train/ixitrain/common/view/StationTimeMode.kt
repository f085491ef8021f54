/*
 * Chooses whether a station's arrival time or its departure time applies.
 */
package com.jalrono.train.ixitrain.common.view

enum class StationTimeMode {
    ARRIVAL,
    DEPARTURE,
}
