package com.jalrono.sdk.flight.base.util;

import com.jalrono.sdk.flight.base.entity.FlightResult;
import com.jalrono.sdk.flight.base.entity.FlightSort;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.InboundFlightResult;
import com.jalrono.sdk.flight.base.entity.OutboundFlightResult;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cheapest fares and sorting of flight results.
 */
public final class FlightUtils {

    private FlightUtils() {
    }

    /** The cheapest fare of a result (of its return flights, for an outbound one); null when it has none. */
    public static IFlightFare getCheapestFare(IFlightResult result) {
        IFlightFare cheapest = null;
        if (result instanceof FlightResult) {
            FlightResult flightResult = (FlightResult) result;
            cheapest = flightResult.getFares().isEmpty() ? null : flightResult.getFares().first();
        } else if (result instanceof ReturnFlightResult) {
            ReturnFlightResult returnResult = (ReturnFlightResult) result;
            cheapest = returnResult.getFares().isEmpty() ? null : returnResult.getFares().first();
        } else if (result instanceof OutboundFlightResult) {
            for (InboundFlightResult inbound : ((OutboundFlightResult) result).getInboundFlightResults()) {
                IFlightFare fare = getCheapestFare(inbound);
                if (fare != null && (cheapest == null || fare.getEffectiveFare() < cheapest.getEffectiveFare())) {
                    cheapest = fare;
                }
            }
        }
        return cheapest;
    }

    static int getLowestFare(IFlightResult result) {
        IFlightFare fare = getCheapestFare(result);
        return fare == null ? Integer.MAX_VALUE : fare.getEffectiveFare();
    }

    /** The cheapest fare among the results; null for no results. */
    public static IFlightFare getLowestFare(List<IFlightResult> results) {
        IFlightFare lowest = null;
        for (IFlightResult result : results) {
            IFlightFare fare = getCheapestFare(result);
            if (fare != null && (lowest == null || fare.getEffectiveFare() < lowest.getEffectiveFare())) {
                lowest = fare;
            }
        }
        return lowest;
    }

    public static List<IFlightResult> sort(FlightSort sort, List<IFlightResult> results) {
        List<IFlightResult> sorted = new ArrayList<>(results);
        Collections.sort(sorted, FlightResultComparator.valueOf(sort.name()));
        return sorted;
    }
}
