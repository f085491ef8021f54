/*
 * Lists three cabin classes, each pairing a one-letter API code with a display label.
 */
package com.jalrono.lib.flights.core.entity;

public enum TravelClass {
  ECONOMY("e", "Economy"), PREMIUM_ECONOMY("w", "Premium Economy"), BUSINESS("b", "Business");

  private String apiName;

  private String displayName;

  TravelClass(String name, String desc) {
    this.apiName = name;
    this.displayName = desc;
  }

  /**
   * Checks each code in turn without regard to case, so "B" and "b" both give BUSINESS. Null or
   * any other text throws IllegalArgumentException.
   */
  public static TravelClass fromApiName(String name) throws IllegalArgumentException {
    if (ECONOMY.getApiName().equalsIgnoreCase(name)) return ECONOMY;
    else if (PREMIUM_ECONOMY.getApiName().equalsIgnoreCase(name)) return PREMIUM_ECONOMY;
    else if (BUSINESS.getApiName().equalsIgnoreCase(name)) return BUSINESS;
    else throw new IllegalArgumentException("Can't recognize the travel class: " + name);
  }

  public String getApiName() {
    return apiName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
