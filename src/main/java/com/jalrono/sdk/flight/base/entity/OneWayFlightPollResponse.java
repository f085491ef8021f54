/*
 * Poll response for one-way searches, holding results keyed by fare key.
 */
package com.jalrono.sdk.flight.base.entity;

import java.util.Map;

public class OneWayFlightPollResponse extends FlightPollResponse {

  private Map<String, FlightResult> fareKeyToFlightResult;

  public OneWayFlightPollResponse(FlightPollResponse flightPollResponse) {
    super(flightPollResponse);
  }

  public Map<String, FlightResult> getFareKeyToFlightResult() {
    return fareKeyToFlightResult;
  }

  public void setFareKeyToFlightResult(Map<String, FlightResult> fareKeyToFlightResult) {
    this.fareKeyToFlightResult = fareKeyToFlightResult;
  }

  @Override
  public boolean hasFlightResults() {
    // False when the map was never set or is empty; a response with an empty map reports no
    // results.
    return fareKeyToFlightResult != null && !fareKeyToFlightResult.isEmpty();
  }

}
