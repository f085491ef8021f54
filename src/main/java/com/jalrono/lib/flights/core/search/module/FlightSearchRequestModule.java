/*
 * Final class with no members; it cannot be subclassed and holds nothing.
 */
package com.jalrono.lib.flights.core.search.module;

public final class FlightSearchRequestModule {
}
