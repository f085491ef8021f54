/*
 * Carries the result of a search: the request that produced it, a token, and whether the route is
 * international. It also holds code-keyed lookups of providers, airlines and airports, plus
 * baggage info per airline. getSearchType combines the request's dates with the international flag
 * to pick one of three search kinds.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlightSearchResponse implements Serializable {

  public enum SearchType {
    ONE_WAY,
    DOMESTIC_ROUND_TRIP,
    INTERNATIONAL_ROUND_TRIP
  }

  /**
   * Original request used for search
   */
  private FlightSearchRequest request;

  private String searchToken;
  private boolean international;

  private Map<Integer, Provider> providerIdToProvider;

  private Map<String, Airline> airlineCodeToAirline;

  private Map<String, Airport> airportCodeToAirport;

  /**
   * Keyed by Airline, so lookups depend on Airline's own equals and hashCode.
   */
  private Map<Airline, BaggageInfo> airlineToBaggageInfo;

  public FlightSearchRequest getRequest() {
    return request;
  }

  public void setRequest(FlightSearchRequest request) {
    this.request = request;
  }

  public String getSearchToken() {
    return searchToken;
  }

  public void setSearchToken(String searchToken) {
    this.searchToken = searchToken;
  }

  public boolean isInternational() {
    return international;
  }

  public void setInternational(boolean international) {
    this.international = international;
  }

  public Map<Integer, Provider> getProviderIdToProvider() {
    return providerIdToProvider;
  }

  public void setProviderIdToProvider(Map<Integer, Provider> providerIdToProvider) {
    this.providerIdToProvider = providerIdToProvider;
  }

  /**
   * Copies the map's values into a new list in the map's iteration order; the map must be set
   * first or this throws NullPointerException.
   */
  public List<Provider> getProviders() {
    return new ArrayList<>(providerIdToProvider.values());
  }

  public Map<String, Airline> getAirlineCodeToAirline() {
    return airlineCodeToAirline;
  }

  public void setAirlineCodeToAirline(Map<String, Airline> airlineCodeToAirline) {
    this.airlineCodeToAirline = airlineCodeToAirline;
  }

  /**
   * Same copy as getProviders; needs the airline map set.
   */
  public List<Airline> getAirlines() {
    return new ArrayList<>(airlineCodeToAirline.values());
  }

  public Map<String, Airport> getAirportCodeToAirport() {
    return airportCodeToAirport;
  }

  public void setAirportCodeToAirport(Map<String, Airport> airportCodeToAirport) {
    this.airportCodeToAirport = airportCodeToAirport;
  }

  public Map<Airline, BaggageInfo> getAirlineToBaggageInfo() {
    return airlineToBaggageInfo;
  }

  public void setAirlineToBaggageInfo(Map<Airline, BaggageInfo> airlineToBaggageInfo) {
    this.airlineToBaggageInfo = airlineToBaggageInfo;
  }

  /**
   * Needs the airport map set; the list is a fresh copy, so changing it leaves the map untouched.
   */
  public List<Airport> getAirports() {
    return new ArrayList<>(airportCodeToAirport.values());
  }

  /**
   * @return can be one-way or domestic round-trip or international round-trip.
   */
  public SearchType getSearchType() {

    SearchType searchType;

    // The request must be set. One-way ignores the international flag; with both dates set,
    // international gives INTERNATIONAL_ROUND_TRIP, otherwise DOMESTIC_ROUND_TRIP.
    if (!request.isReturnSearch()) {
      searchType = SearchType.ONE_WAY;
    } else {
      if (isInternational()) {
        searchType = SearchType.INTERNATIONAL_ROUND_TRIP;
      } else {
        searchType = SearchType.DOMESTIC_ROUND_TRIP;
      }
    }

    return searchType;
  }
}
