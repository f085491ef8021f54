package com.jalrono.train.ixitrain.trainbooking.irctcverification

/** The railway's booking page for the native payment-options flow: the same page, without the cancellation message. */
class IRCTCBookingNativeFragment : IRCTCBookingWebFragment()
