/*
 * Common view of a flight result: a string key and its flight combination.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

public interface IFlightResult extends Serializable {

  String getKey();

  FlightCombination getFlightCombination();
}
