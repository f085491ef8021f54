/*
 * Holds two values, RUNNING_STATUS and STATION_STATUS, that tell live status code which entry path
 * was taken.
 */
package com.jalrono.train.ixitrain.home.home.forms.train.livestatus

enum class EntryPoint {
    RUNNING_STATUS,
    STATION_STATUS
}
