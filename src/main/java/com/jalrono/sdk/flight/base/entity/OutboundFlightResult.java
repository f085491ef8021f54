/*
 * Outbound-leg result that collects its matching inbound results in two containers: a sorted set
 * and a map keyed by each inbound result's key. addInboundFlightResult and clearInboundResults
 * update both together, whereas the setters replace each one independently. Both this class and
 * its inbound results are ordered through FlightResultComparator.DEFAULT.
 */
package com.jalrono.sdk.flight.base.entity;

import com.jalrono.sdk.flight.base.util.FlightResultComparator;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class OutboundFlightResult implements IFlightResult, Cloneable, Comparable<IFlightResult> {

  private FlightCombination flightCombination;
  private Map<String, InboundFlightResult> inboundFareKeyToFlightResult;

  /**
   * Uses InboundFlightResult's natural ordering, which goes through
   * FlightResultComparator.DEFAULT; results that compare equal collapse to one entry.
   */
  private TreeSet<InboundFlightResult> inboundFlightResults;

  public OutboundFlightResult(FlightCombination flightCombination) {
    this.flightCombination = flightCombination;
    inboundFareKeyToFlightResult = new HashMap<>();
    inboundFlightResults = new TreeSet<>();
  }

  /**
   * Returns the live map, so changes made through it bypass the sorted set.
   */
  public Map<String, InboundFlightResult> getInboundFareKeyToFlightResult() {
    return inboundFareKeyToFlightResult;
  }

  public void setInboundFareKeyToFlightResult(Map<String, InboundFlightResult> inboundFareKeyToFlightResult) {
    this.inboundFareKeyToFlightResult = inboundFareKeyToFlightResult;
  }

  public TreeSet<InboundFlightResult> getInboundFlightResults() {
    return inboundFlightResults;
  }

  public void setInboundFlightResults(TreeSet<InboundFlightResult> inboundFlightResults) {
    this.inboundFlightResults = inboundFlightResults;
  }

  public void addInboundFlightResult(InboundFlightResult flightResult) {
    inboundFlightResults.add(flightResult);
    // A second inbound result with the same key replaces the map entry, but it may stay beside the
    // first in the set if the two compare differently.
    inboundFareKeyToFlightResult.put(flightResult.getKey(), flightResult);
  }

  public void clearInboundResults() {
    inboundFareKeyToFlightResult.clear();
    inboundFlightResults.clear();
  }

  @Override
  public int compareTo(IFlightResult another) {
    return FlightResultComparator.DEFAULT.compare(this, another);
  }

  @Override
  public FlightCombination getFlightCombination() {
    return flightCombination;
  }

  @Override
  public String getKey() {
    return flightCombination.getKey();
  }

  @Override
  public Object clone() {

    OutboundFlightResult returnFlightResult;
    try {
      // New containers are made, so adding to or clearing the clone leaves the original alone, but
      // the InboundFlightResult objects inside are shared.
      returnFlightResult = (OutboundFlightResult) super.clone();
      returnFlightResult.setInboundFareKeyToFlightResult(new HashMap<>(inboundFareKeyToFlightResult));
      returnFlightResult.setInboundFlightResults(new TreeSet<>(inboundFlightResults));
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      returnFlightResult = null;
    }

    return returnFlightResult;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OutboundFlightResult that = (OutboundFlightResult) o;

    // Equality and hash use the combination and the sorted set only; the map is not compared.
    if (flightCombination != null ? !flightCombination.equals(that.flightCombination) : that.flightCombination != null)
      return false;
    return !(inboundFlightResults != null ? !inboundFlightResults.equals(that.inboundFlightResults) :
            that.inboundFlightResults != null);

  }

  @Override
  public int hashCode() {
    int result = flightCombination != null ? flightCombination.hashCode() : 0;
    result = 31 * result + (inboundFlightResults != null ? inboundFlightResults.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return getKey();
  }
}
