package com.jalrono.sdk.flight.base.util;

import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;

import java.util.Comparator;

/**
 * Orders flight results by their cheapest fare, flight time, take-off time or score; each order
 * falls back to the result key so that distinct results never compare equal.
 */
public enum FlightResultComparator implements Comparator<IFlightResult> {

    FARE {
        @Override
        int primary(IFlightResult lhs, IFlightResult rhs) {
            return Integer.compare(FlightUtils.getLowestFare(lhs), FlightUtils.getLowestFare(rhs));
        }
    },
    DURATION {
        @Override
        int primary(IFlightResult lhs, IFlightResult rhs) {
            return Long.compare(lhs.getFlightCombination().getDuration(), rhs.getFlightCombination().getDuration());
        }
    },
    TAKE_OFF_TIME {
        @Override
        int primary(IFlightResult lhs, IFlightResult rhs) {
            return lhs.getFlightCombination().getDepartDate().compareTo(rhs.getFlightCombination().getDepartDate());
        }
    },
    SCORE {
        @Override
        int primary(IFlightResult lhs, IFlightResult rhs) {
            return Double.compare(score(rhs), score(lhs));
        }
    };

    /** The order results are kept in before the user picks one. */
    public static final FlightResultComparator DEFAULT = FARE;

    abstract int primary(IFlightResult lhs, IFlightResult rhs);

    @Override
    public int compare(IFlightResult lhs, IFlightResult rhs) {
        int diff = primary(lhs, rhs);
        if (diff == 0 && this != FARE) {
            diff = FARE.primary(lhs, rhs);
        }
        return diff != 0 ? diff : lhs.getKey().compareTo(rhs.getKey());
    }

    private static double score(IFlightResult result) {
        IFlightFare fare = FlightUtils.getCheapestFare(result);
        return fare instanceof FlightFare ? ((FlightFare) fare).getScore() : 0;
    }
}
