/*
 * Pairs an outbound and an inbound flight combination with a sorted copy of the fares for that
 * pair. Its key joins both combination keys, while getFlightCombination reports only the outbound
 * one. Equality and hashing cover both combinations and the fares.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;
import java.util.Collection;
import java.util.TreeSet;

public class ReturnFlightResult implements IFlightResult, Serializable {

  private FlightCombination outboundFlightCombination;
  private FlightCombination inboundFlightCombination;

  private TreeSet<IFlightFare> fares;

  public ReturnFlightResult(FlightCombination outboundFlightCombination, FlightCombination inboundFlightCombination, Collection<? extends IFlightFare> fares) {
    this.outboundFlightCombination = outboundFlightCombination;
    this.inboundFlightCombination = inboundFlightCombination;
    // Copies into a new TreeSet using natural ordering, so each fare must be Comparable at runtime
    // and fares that compare equal are kept once; a null collection throws NullPointerException.
    this.fares = new TreeSet<>(fares);
  }

  public FlightCombination getOutboundFlightCombination() {
    return outboundFlightCombination;
  }

  public FlightCombination getInboundFlightCombination() {
    return inboundFlightCombination;
  }

  public TreeSet<IFlightFare> getFares() {
    return fares;
  }

  @Override
  public String getKey() {
    // Same format as InboundFlightResult.getCombinedKey, e.g. outbound "A" and inbound "B" give
    // "A+B".
    return outboundFlightCombination.getKey() + "+" + inboundFlightCombination.getKey();
  }

  @Override
  public FlightCombination getFlightCombination() {
    // Only the outbound leg; use getInboundFlightCombination for the return.
    return outboundFlightCombination;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ReturnFlightResult that = (ReturnFlightResult) o;

    if (outboundFlightCombination != null ? !outboundFlightCombination.equals(that.outboundFlightCombination) :
            that.outboundFlightCombination != null)
      return false;
    if (inboundFlightCombination != null ? !inboundFlightCombination.equals(that.inboundFlightCombination) :
            that.inboundFlightCombination != null)
      return false;
    return !(fares != null ? !fares.equals(that.fares) : that.fares != null);

  }

  @Override
  public int hashCode() {
    int result = outboundFlightCombination != null ? outboundFlightCombination.hashCode() : 0;
    result = 31 * result + (inboundFlightCombination != null ? inboundFlightCombination.hashCode() : 0);
    result = 31 * result + (fares != null ? fares.hashCode() : 0);
    return result;
  }

}
