/*
 * Holds one flight combination with the fares offered for it, stored both as a sorted set and as a
 * per-provider lookup. addFlightFare writes to both, keeping them in step. Ordering among results
 * is delegated to FlightResultComparator.DEFAULT, while equality and hashing use the combination
 * and the fare set.
 */
package com.jalrono.sdk.flight.base.entity;

import com.jalrono.sdk.flight.base.util.FlightResultComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

public class FlightResult implements IFlightResult, Cloneable, Comparable<IFlightResult> {

  private FlightCombination flightCombination;
  /**
   * Ordered by FlightFare's natural ordering; a fare comparing equal to one already present is not
   * added.
   */
  private ConcurrentSkipListSet<FlightFare> fares;

  /**
   * Keyed by Provider, which is equal by id, so only the last fare added per provider id is kept.
   */
  private Map<Provider, FlightFare> providerToFlightFare;

  public FlightResult(FlightCombination flightCombination) {
    this.flightCombination = flightCombination;
    fares = new ConcurrentSkipListSet<>();
    providerToFlightFare = Collections.synchronizedMap(new HashMap<>());
  }

  @Override
  public FlightCombination getFlightCombination() {
    return flightCombination;
  }

  public ConcurrentSkipListSet<FlightFare> getFares() {
    return fares;
  }

  public void addFlightFare(FlightFare fare) {
    fares.add(fare);
    providerToFlightFare.put(fare.getProvider(), fare);
  }

  public Map<Provider, FlightFare> getProviderToFlightFare() {
    return providerToFlightFare;
  }

  @Override
  public String getKey() {
    return flightCombination.getKey();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FlightResult flightResult = (FlightResult) o;

    if (flightCombination != null ? !flightCombination.equals(flightResult.flightCombination) :
            flightResult.flightCombination != null)
      return false;
    return !(fares != null ? !fares.equals(flightResult.fares) : flightResult.fares != null);

  }

  @Override
  public int hashCode() {
    // Includes the fare set, so adding a fare changes the hash.
    int result = flightCombination != null ? flightCombination.hashCode() : 0;
    result = 31 * result + (fares != null ? fares.hashCode() : 0);
    return result;
  }

  @Override
  public int compareTo(IFlightResult another) {
    return FlightResultComparator.DEFAULT.compare(this, another);
  }

  @Override
  public Object clone() {
    Object clone;
    try {
      // Shallow copy: the clone shares the same fare set and provider map.
      clone = super.clone();
    } catch (CloneNotSupportedException e) { // will never happen
      e.printStackTrace();
      clone = null;
    }

    return clone;
  }

  @Override
  public String toString() {
    return getKey();
  }
}
