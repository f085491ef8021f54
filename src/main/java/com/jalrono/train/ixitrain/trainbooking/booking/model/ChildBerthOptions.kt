/*
 * Two constants record whether a child opts for a berth or not.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model

enum class ChildBerthOptions {
    OPT_FOR_BERTH,
    DONT_OPT_FOR_BERTH
}
