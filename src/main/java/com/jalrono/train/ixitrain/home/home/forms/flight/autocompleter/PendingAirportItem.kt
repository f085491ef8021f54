package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

/**
 * A choice of the airport picker that waits for the data it needs before it is handed on.
 */
class PendingAirportItem
