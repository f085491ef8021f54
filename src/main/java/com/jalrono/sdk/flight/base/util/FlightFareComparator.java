package com.jalrono.sdk.flight.base.util;

import com.jalrono.sdk.flight.base.entity.IFlightFare;

import java.util.Comparator;

/**
 * Orders the fares of one flight: cheapest first, then the preferred provider, then provider id.
 */
public final class FlightFareComparator implements Comparator<IFlightFare> {

    public static final FlightFareComparator INSTANCE = new FlightFareComparator();

    @Override
    public int compare(IFlightFare lhs, IFlightFare rhs) {
        int diff = lhs.getEffectiveFare() - rhs.getEffectiveFare();
        if (diff == 0) {
            diff = rhs.getProvider().getPreference() - lhs.getProvider().getPreference();
        }
        if (diff == 0) {
            diff = lhs.getProvider().getId() - rhs.getProvider().getId();
        }
        return diff;
    }
}
