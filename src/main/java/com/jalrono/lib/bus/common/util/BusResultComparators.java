/*
 * Comparators for sorting BusResult lists. Each one orders by a single key and passes ties to
 * defaultOrder, which compares by compareByFare and then by byRating. The comparators refer to
 * each other only inside compare, which runs after the class is initialized. That is why
 * defaultOrder can use byRating even though byRating is declared later.
 */
package com.jalrono.lib.bus.common.util;

import com.jalrono.lib.bus.common.entity.BusResult;

import java.util.Comparator;

public final class BusResultComparators {

    /**
     * When compareByFare reports a tie, order by rating.
     */
    public static Comparator<BusResult> defaultOrder = new Comparator<BusResult>() {
        @Override
        public int compare(BusResult o1, BusResult o2) {
            int result = o1.compareByFare(o2);
            return result == 0
                    ? byRating.compare(o1, o2)
                    : result;
        }
    };

    /**
     * Orders by the natural order of the departure time values, then by fare and rating for equal
     * times.
     */
    public static Comparator<BusResult> departureTime = new Comparator<BusResult>() {
        @Override
        public int compare(BusResult lhs, BusResult rhs) {
            int result = lhs.getDepartureTime().compareTo(rhs.getDepartureTime());
            if (result == 0) {
                result = defaultOrder.compare(lhs, rhs);
            }
            return result;
        }
    };

    public static Comparator<BusResult> departureTimestamp = new Comparator<BusResult>() {
        @Override
        public int compare(BusResult lhs, BusResult rhs) {
            // Compares the durations numerically; equal values fall through to defaultOrder.
            int result = new Long(lhs.getDuration()).compareTo(rhs.getDuration());
            if (result == 0) {
                result = defaultOrder.compare(lhs, rhs);
            }
            return result;
        }
    };

    /**
     * When ratings are equal, defaultOrder decides by fare. Its own rating tie-break then returns
     * 0 again, so results equal in both rating and fare compare as equal.
     */
    public static Comparator<BusResult> ratingThenDefault = new Comparator<BusResult>() {
        @Override
        public int compare(BusResult lhs, BusResult rhs) {
            int result = byRating.compare(lhs, rhs);
            if (result == 0) {
                result = defaultOrder.compare(lhs, rhs);
            }
            return result;
        }
    };

    public static Comparator<BusResult> byRating = new Comparator<BusResult>() {
        @Override
        public int compare(BusResult lhs, BusResult rhs) {
            // Ascending, so the lowest rating comes first. Double.compareTo puts NaN after every
            // number and -0.0 before 0.0.
            return new Double(lhs.getRating()).compareTo(new Double(rhs.getRating()));
        }
    };

}
