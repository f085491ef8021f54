/*
 * Groups search filter settings: a sort order and a set of allowed time ranges for the depart and
 * return legs, airline codes, a stop limit and two yes/no filters. The class exposes only getters,
 * and no code in it sets any field.
 */
package com.jalrono.sdk.flight.base.common;

import com.jalrono.sdk.flight.base.entity.FlightSort;

import java.io.Serializable;
import java.util.Set;

public class FlightFilterParams implements Serializable {
    private FlightSort departSort, returnSort;
    private Set<TimeRange> departTimeRanges, returnTimeRanges;
    private Set<String> airlineCodes;
    /**
     * Boxed types let these three be null, which is distinct from 0 or false.
     */
    private Integer maxStops;
    private Boolean nonStopOnly;
    private Boolean refundableOnly;

    public FlightSort getDepartSort() {
        return departSort;
    }

    public FlightSort getReturnSort() {
        return returnSort;
    }

    public Boolean getNonStopOnly() {
        return nonStopOnly;
    }

    public Boolean getRefundableOnly() {
        return refundableOnly;
    }

    public Set<TimeRange> getDepartTimeRanges() {
        return departTimeRanges;
    }

    public Set<TimeRange> getReturnTimeRanges() {
        return returnTimeRanges;
    }

    public Set<String> getAirlineCodes() {
        return airlineCodes;
    }

    public Integer getMaxStops() {
        return maxStops;
    }

    /**
     * A non-static inner class, so every TimeRange holds a reference to an enclosing
     * FlightFilterParams and needs one in order to be created. Start and end are kept as unparsed
     * strings.
     */
    public class TimeRange implements Serializable {
        FlightFilterParams parent;
        private String start, end;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}
