/*
 * Declares an empty helper class with no fields or methods.
 */
package com.jalrono.lib.flights.core.helper;

public class AncillaryChargeCalculator {}
