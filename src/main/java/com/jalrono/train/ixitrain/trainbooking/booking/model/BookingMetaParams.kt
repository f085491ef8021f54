package com.jalrono.train.ixitrain.trainbooking.booking.model

/** The booking session's time left and the Jalrono money amounts used, sent with booking events. */
data class BookingMetaParams(val timeLeft: Long, val imAmount: Long, val immAmount: Long)
