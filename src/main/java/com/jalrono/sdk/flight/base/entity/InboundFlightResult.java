/*
 * Return-leg result that points back to its outbound result and starts with a single fare.
 */
package com.jalrono.sdk.flight.base.entity;

public class InboundFlightResult extends FlightResult {

  private OutboundFlightResult outboundFlightResult;

  public InboundFlightResult(FlightCombination outboundFlightCombination,
                             OutboundFlightResult outboundFlightResult, FlightFare fare) {

    super(outboundFlightCombination);
    this.outboundFlightResult = outboundFlightResult;
    super.addFlightFare(fare);
  }

  public OutboundFlightResult getOutboundFlightResult() {
    return outboundFlightResult;
  }

  /**
   * Outbound key, a plus sign, then this leg's key, e.g. "A+B"; needs a non-null outbound result.
   */
  public String getCombinedKey() {
    return outboundFlightResult.getKey() + "+" + getKey();
  }
}
