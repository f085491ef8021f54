package com.jalrono.sdk.flight.base.entity;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

/**
 * One fare for a flight. The breakdown amounts may be null, but getFare and getEffectiveFare
 * return primitives and are never null.
 */
public interface IFlightFare extends Serializable {

  String getKey();

  String getProviderFareKey();

  int getEffectiveFare();

  /**
   * @return fare actual for the flight.
   */
  @Nullable
  Integer getBase();

  /**
   * @return the taxes applied by the airlines and related agencies for the fare of the flight.
   */
  @Nullable
  Integer getTaxes();

  /**
   * @return total fare of the ticket including all fares, taxes and fees.
   */
  @Nullable
  Integer getTotalFare();

  /**
   * @return provider's service charge/fee while booking the ticket.
   */
  @Nullable
  Integer getFee();

  /**
   * @return discount provided on the fare.
   */
  @Nullable
  Integer getDiscount();

  FlightFare.RefundType getRefundType();

  Provider getProvider();

  int getFare();

  int getEarnAmount();

  int getBurnAmount();

  int getTotalBurnAmount();

  Map<Flight, BaggageInfo> getFlightToBaggageInfo();

  boolean isHandBaggageOnly();

}
