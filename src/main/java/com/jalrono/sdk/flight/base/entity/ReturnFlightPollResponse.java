/*
 * Poll response for return searches, holding outbound results keyed by fare key, each of which
 * carries its own inbound options.
 */
package com.jalrono.sdk.flight.base.entity;

import java.util.Map;

public class ReturnFlightPollResponse extends FlightPollResponse {

  private Map<String, OutboundFlightResult> outboundFareKeyToOutboundFlightResult;

  public ReturnFlightPollResponse(FlightPollResponse flightPollResponse) {
    super(flightPollResponse);
  }

  public Map<String, OutboundFlightResult> getOutboundFareKeyToOutboundFlightResult() {
    return outboundFareKeyToOutboundFlightResult;
  }

  public void setOutboundFareKeyToOutboundFlightResult(Map<String, OutboundFlightResult> outboundFareKeyToOutboundFlightResult) {
    this.outboundFareKeyToOutboundFlightResult = outboundFareKeyToOutboundFlightResult;
  }

  @Override
  public boolean hasFlightResults() {
    // False when the outbound map is unset or empty; the inbound results inside are not checked.
    return outboundFareKeyToOutboundFlightResult != null && !outboundFareKeyToOutboundFlightResult.isEmpty();
  }

}
