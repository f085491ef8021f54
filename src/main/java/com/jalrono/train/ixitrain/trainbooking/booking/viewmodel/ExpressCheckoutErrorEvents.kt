/*
 * Three constants name passenger-selection errors for express checkout.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.viewmodel

enum class ExpressCheckoutErrorEvents {
    NO_PASSENGERS_SELECTED,
    ONLY_INFANT_SELECTED,
    NO_PASSENGERS_ADDED
}
