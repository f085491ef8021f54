/*
 * Extends Airport with a nearby city kept from the constructor. The nested city is serializable,
 * and its only state is a name set through setName.
 */
package com.jalrono.lib.flights.core.entity;

import java.io.Serializable;

public class NearByAirport extends Airport implements Serializable {

  private NearByCity nearByCity;

  public NearByAirport(String code, String name, String city, String country,
      NearByCity nearByCity) {
    super(code, name, city, country);
    this.nearByCity = nearByCity;
  }

  public static class NearByCity implements Serializable {

    private String name;

    public void setName(String name) {
      this.name = name;
    }
  }
}
