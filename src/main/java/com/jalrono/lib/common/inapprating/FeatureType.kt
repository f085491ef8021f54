/*
 * Gives each in-app rating feature its string identifier through an exhaustive `when`.
 */
package com.jalrono.lib.common.inapprating

enum class FeatureType {
    BOOKING_SUCCESS;

    val type: String
        get() {
            return when (this) {
                BOOKING_SUCCESS -> "bookingSuccess"
            }
        }
}
