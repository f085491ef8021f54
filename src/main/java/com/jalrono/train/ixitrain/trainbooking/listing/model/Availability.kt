/*
 * Availability outcomes, covering available, waitlisted and RAC states as well as departed,
 * charting done, regret and cancelled trains.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.model

enum class Availability {
    DEPARTED, NOT_AVAILABLE, AVAILABLE, WAITLISTED, RAC, CHARTING_DONE, REGRET, TRAIN_CANCELLED
}
