/*
 * Empty abstract class with no members, fields or behavior of its own.
 */
package com.jalrono.lib.flights.core.search.module;

public abstract class AirportSearchModule {
}
