/*
 * Filters a list of flight search results by stops, take-off time windows, airlines and a maximum
 * effective fare. The constructor scans the results once to record every airline, the lowest and
 * highest fare, the cheapest non-stop and up-to-one-stop fares and each single-airline minimum,
 * then resets the selection to its defaults. Callers change the selection through setters or
 * setup(FlightFilterParams) and then call apply, which returns either the original list when
 * nothing is selected or a new list of the results that pass. Round-trip results are checked leg
 * by leg, and an outbound result is kept only with the inbound options that passed.
 */
package com.jalrono.sdk.flight.base.entity;

import com.jalrono.sdk.flight.base.common.FlightFilterParams;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FlightFilter implements Serializable, Cloneable {

    /**
     * The baseline each selection is reset to and compared with; setupDefaults copies these sets
     * so edits to a filter's sets never change them.
     */
    private static class Defaults {
        public static final boolean FILTER_NON_STOP = false;
        public static final boolean FILTER_ONE_STOP = false;
        public static final Set<TimeRange> TAKE_OFF_TIME_RANGES = new HashSet<>();
        public static final Set<TimeRange> RETURN_TAKE_OFF_TIME_RANGES = new HashSet<>();
        public static final Set<Airline> SELECTED_AIRLINES = new HashSet<>();
    }

    public static final String TAG = FlightFilter.class.getSimpleName();

    private FlightSearchRequest flightSearchRequest;
    private FlightSearchResponse flightSearchResponse;
    private List<IFlightResult> flightResults;

    /**
     * Every airline seen in any result, used by setup to turn airline codes into Airline objects.
     */
    private Set<Airline> allAirlines = new HashSet<>();

    private boolean filterNonStop;
    private boolean filterUptoOneStop;
    private Set<TimeRange> takeOffTimeRanges;
    private Set<TimeRange> returnTakeOffTimeRanges;
    private Set<Airline> selectedAirlines;

    /**
     * Starts at the extremes so the first fare seen replaces both; with no results, minFare stays
     * Integer.MAX_VALUE and maxFare stays Integer.MIN_VALUE.
     */
    private int minFare = Integer.MAX_VALUE;
    private int selectedMaxFare;
    private int maxFare = Integer.MIN_VALUE;

    /**
     * Null until a matching result is seen, so callers must allow for no non-stop or one-stop
     * option.
     */
    private Integer minNonStopFare;
    private Integer minOneStopFare;
    private Map<Airline, Integer> airlineToMinFare = new HashMap<>();

    /**
     * Only exact FlightResult and OutboundFlightResult classes are counted, and each fare is the
     * effective fare of the first entry in the result's fare set; for round trips each inbound
     * option is counted as its own fare.
     */
    public FlightFilter(FlightSearchRequest flightSearchRequest,
                        FlightSearchResponse flightSearchResponse,
                        List<IFlightResult> flightResults) {
        for (IFlightResult flightResult : flightResults) {
            allAirlines.addAll(flightResult.getFlightCombination().getAirlines());

            if (flightResult.getClass() == FlightResult.class) {
                int fare = ((FlightResult) flightResult).getFares().first().getEffectiveFare();

                setupFares(fare);
                setupStopMinFares(flightResult.getFlightCombination().getStops(), null, fare);
                // A per-airline minimum is recorded only when one airline flies the whole
                // itinerary; for round trips both legs must have a single airline and it must be
                // the same one.
                if (!flightResult.getFlightCombination().hasMultipleAirlines()) {
                    setupAirlineMinFares(flightResult.getFlightCombination().getAirlines().iterator().next(), fare);
                }
            } else if (flightResult.getClass() == OutboundFlightResult.class) {
                int outboundStops = flightResult.getFlightCombination().getStops();

                for (InboundFlightResult inboundFlightResult : ((OutboundFlightResult) flightResult).getInboundFlightResults()) {
                    int fare = inboundFlightResult.getFares().first().getEffectiveFare();

                    setupFares(fare);
                    setupStopMinFares(outboundStops, inboundFlightResult.getFlightCombination().getStops(), fare);
                    if (!flightResult.getFlightCombination().hasMultipleAirlines() &&
                            !inboundFlightResult.getFlightCombination().hasMultipleAirlines()) {
                        Airline airline = flightResult.getFlightCombination().getAirlines().iterator().next();
                        if (airline.equals(inboundFlightResult.getFlightCombination().getAirlines().iterator().next()))
                            setupAirlineMinFares(airline, fare);
                    }
                }
            }
        }

        this.flightSearchRequest = flightSearchRequest;
        this.flightSearchResponse = flightSearchResponse;
        this.flightResults = flightResults;

        // Runs after the fields are assigned because setupDefaults reads flightSearchRequest and
        // copies maxFare into selectedMaxFare.
        setupDefaults();
    }

    /**
     * Widens the known range to include this fare, e.g. min 3000 and max 9000 with a fare of 2500
     * gives min 2500.
     */
    public void setupFares(int fare) {
        if (minFare > fare) {
            minFare = fare;
        }

        if (maxFare < fare) {
            maxFare = fare;
        }
    }

    /**
     * Sorts a fare into one stop bucket: outbound 0 with no or 0 inbound stops counts as non-stop;
     * otherwise both legs at most 1 counts as one-stop, e.g. 1 and 0; 2 stops on either leg counts
     * in neither. Non-stop fares never update minOneStopFare.
     */
    public void setupStopMinFares(int outboundStops, Integer inboundStops, int fare) {
        if (outboundStops == 0 && (inboundStops == null || inboundStops == 0)) {
            if (minNonStopFare == null || minNonStopFare > fare) {
                minNonStopFare = fare;
            }
        } else if (outboundStops <= 1 &&
                (inboundStops == null || inboundStops <= 1)) {
            if (minOneStopFare == null || minOneStopFare > fare) {
                minOneStopFare = fare;
            }
        }
    }

    /**
     * Keeps the lowest fare per airline; the first fare for an airline is always stored.
     */
    public void setupAirlineMinFares(Airline airline, int fare) {
        if (!airlineToMinFare.containsKey(airline)) {
            airlineToMinFare.put(airline, fare);
        } else if (fare < airlineToMinFare.get(airline)) {
            airlineToMinFare.put(airline, fare);
        }
    }

    /**
     * Return time ranges are created only for return searches, so for one-way searches
     * returnTakeOffTimeRanges stays null unless set by a setter.
     */
    private void setupDefaults() {
        this.takeOffTimeRanges = new HashSet<>(Defaults.TAKE_OFF_TIME_RANGES);

        if (this.flightSearchRequest.isReturnSearch()) {
            this.returnTakeOffTimeRanges = new HashSet<>(Defaults.RETURN_TAKE_OFF_TIME_RANGES);
        }

        this.filterNonStop = Defaults.FILTER_NON_STOP;
        this.filterUptoOneStop = Defaults.FILTER_ONE_STOP;
        // Setting the selected maximum to the highest fare leaves the price filter unselected,
        // since isPriceFilterSelected compares the two.
        this.selectedMaxFare = maxFare;
        this.selectedAirlines = new HashSet<>(Defaults.SELECTED_AIRLINES);

    }

    /**
     * Restores the defaults but keeps the fare range, airline set and per-stop and per-airline
     * minimums found by the constructor.
     */
    public void clear() {
        setupDefaults();
    }

    public void setup(FlightFilterParams flightFilterParams) {
        com.jalrono.sdk.flight.base.common.FlightFilterParams.TimeRange tr;
        if (flightFilterParams.getNonStopOnly() != null) {
            setFilterNonStop(flightFilterParams.getNonStopOnly());
        } else if (flightFilterParams.getRefundableOnly() != null) {
            setFilterUptoOneStop(flightFilterParams.getRefundableOnly());
        }

        // Each range is built by joining the depart date, written as dd/MM/yyyy, with the range's
        // start or end text and parsing that with pattern dd/MM/yyyy HH:mm, so the times must
        // match HH:mm, e.g. "06:00".
        if (!flightFilterParams.getDepartTimeRanges().isEmpty()) {
            String strStartDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(getFlightSearchRequest().getDepartDate());
            // Cleared before parsing, so if every range fails to parse the set ends empty and the
            // take-off filter is off.
            getTakeOffTimeRanges().clear();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            // Times are read in the departure airport's time zone, so each window is local time at
            // the origin on the depart date.
            dateFormat.setTimeZone(getFlightSearchRequest().getDepartAirport().getTimeZone());
            for (Iterator<FlightFilterParams.TimeRange> it = flightFilterParams.getDepartTimeRanges().iterator(); it.hasNext(); ) {
                tr = it.next();

                try {
                    com.jalrono.sdk.flight.base.entity.FlightFilter.TimeRange timeRange = new com.jalrono.sdk.flight.base.entity.FlightFilter.TimeRange(dateFormat.parse(strStartDate + " " + tr.getStart()),
                            dateFormat.parse(strStartDate + " " + tr.getEnd()));
                    getTakeOffTimeRanges().add(timeRange);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!flightFilterParams.getReturnTimeRanges().isEmpty()) {
            String strStartDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(getFlightSearchRequest().getReturnDate());
            getReturnTakeOffTimeRanges().clear();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            // Return windows use the return date and the arrival airport's time zone, since the
            // return leg leaves from there.
            dateFormat.setTimeZone(getFlightSearchRequest().getArriveAirport().getTimeZone());
            for (Iterator<FlightFilterParams.TimeRange> it = flightFilterParams.getReturnTimeRanges().iterator(); it.hasNext(); ) {
                tr = it.next();

                try {
                    com.jalrono.sdk.flight.base.entity.FlightFilter.TimeRange timeRange = new com.jalrono.sdk.flight.base.entity.FlightFilter.TimeRange(dateFormat.parse(strStartDate + " " + tr.getStart()),
                            dateFormat.parse(strStartDate + " " + tr.getEnd()));
                    getReturnTakeOffTimeRanges().add(timeRange);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Maps each known airline code to its Airline; codes not found in any result are dropped,
        // and if none match the selection is empty and the airline filter is off.
        Map<String, Airline> airlineCodeToAirlineMap = new HashMap<>();
        for (Airline airline : allAirlines) {
            airlineCodeToAirlineMap.put(airline.getCode(), airline);
        }

        Set<Airline> airlines = new HashSet<>();
        Airline airline;
        for (String airlineCode : flightFilterParams.getAirlineCodes()) {
            if (airlineCodeToAirlineMap.containsKey(airlineCode)) {
                airline = airlineCodeToAirlineMap.get(airlineCode);
                airlines.add(airline);
            }
        }
        // Always replaces the current airline selection, even when the params list no codes.
        setSelectedAirlines(airlines);

        if (flightFilterParams.getMaxStops() != null && flightFilterParams.getMaxStops() >= getMinFare() &&
                flightFilterParams.getMaxStops() <= getMaxFare()) {
            setSelectedMaxFare(flightFilterParams.getMaxStops());
        }
    }

    /**
     * When nothing is selected the same list instance is returned, not a copy. Checks are combined
     * with non-short-circuit &, so every check runs even after one has failed.
     */
    public List<IFlightResult> apply() {
        List<IFlightResult> filteredResults;

        if (!isAnySelected()) {
            filteredResults = flightResults;
        } else {
            filteredResults = new ArrayList<>();

            for (IFlightResult flightResult : flightResults) {
                boolean pass = true;
                boolean outboundPass = true;

                if (flightResult instanceof FlightResult) {
                    FlightResult result = (FlightResult) flightResult;

                    pass = pass & passesStopsFilter(result);
                    pass = pass & passesTakeOffTimeFilter(result);
                    pass = pass & passesAirlineFilter(result);
                    // The fare check is applied only to one-way results and inbound options;
                    // passesFareFilter returns false for an OutboundFlightResult, so it is never
                    // called on the outbound leg.
                    pass = pass & passesFareFilter(result);

                    if (pass) {
                        filteredResults.add(flightResult);
                    }
                } else if (flightResult instanceof OutboundFlightResult) {
                    // The inbound list is replaced on the object returned by clone() rather than
                    // on the stored result in flightResults.
                    OutboundFlightResult result = (OutboundFlightResult) ((OutboundFlightResult) flightResult).clone();

                    pass = pass & passesStopsFilter(result);
                    pass = pass & passesTakeOffTimeFilter(result);
                    outboundPass = outboundPass & pass;
                    // The outbound leg must pass stops, take-off time and airline checks; this
                    // result is kept apart from pass, which is reused for each inbound option.
                    outboundPass = outboundPass & passesAirlineFilter(result);
                    List<InboundFlightResult> filteredInboundResults = new ArrayList<>();
                    // Each inbound option is checked on its own against stops, return take-off
                    // time, airline and fare.
                    for (InboundFlightResult inboundFlightResult : result.getInboundFlightResults()) {
                        pass = true;
                        pass = pass & passesStopsFilter(inboundFlightResult);
                        pass = pass & passesReturnTakeOffTimeFilter(inboundFlightResult);
                        pass = pass & passesAirlineFilter(inboundFlightResult);
                        pass = pass & passesFareFilter(inboundFlightResult);

                        if (pass) {
                            filteredInboundResults.add(inboundFlightResult);
                        }
                    }
                    // An outbound result is kept only if it passed and at least one inbound option
                    // passed, and then it carries only those inbound options.
                    pass = !filteredInboundResults.isEmpty();

                    if (pass & outboundPass) {
                        result.clearInboundResults();
                        for (InboundFlightResult inboundResult : filteredInboundResults) {
                            result.addInboundFlightResult(inboundResult);
                        }
                        filteredResults.add(result);
                    }
                }
            }
        }

        return filteredResults;
    }

    /**
     * With no stop filter everything passes; otherwise non-stop needs 0 stops and up-to-one-stop
     * needs 1 or fewer, e.g. 1 stop passes only the second.
     */
    private boolean passesStopsFilter(IFlightResult flightResult) {
        boolean pass = true;

        if ((filterNonStop || filterUptoOneStop)) {
            int flightStops = flightResult.getFlightCombination().getStops();

            pass = ((filterNonStop && (flightStops == 0)) ||
                    (filterUptoOneStop && (flightStops <= 1)));
        }

        return pass;
    }

    /**
     * Matches if the departure instant falls inside any range, bounds included; an empty set lets
     * every result through.
     */
    private boolean passesTakeOffTimeFilter(IFlightResult flightResult) {
        if (!takeOffTimeRanges.isEmpty()) {
            boolean hasFound = false;
            long time = flightResult.getFlightCombination().getDepartDate().getTime();

            for (TimeRange tr : takeOffTimeRanges) {
                if ((time >= tr.getStart().getTime()) && (time <= tr.getEnd().getTime())) {
                    hasFound = true;
                    break;
                }
            }

            return hasFound;
        } else {
            return true;
        }
    }

    private boolean passesReturnTakeOffTimeFilter(IFlightResult flightResult) {
        if (!returnTakeOffTimeRanges.isEmpty()) {
            boolean hasFound = false;
            long time = flightResult.getFlightCombination().getDepartDate().getTime();

            for (TimeRange tr : returnTakeOffTimeRanges) {
                if ((time >= tr.getStart().getTime()) && (time <= tr.getEnd().getTime())) {
                    hasFound = true;
                    break;
                }
            }

            return hasFound;
        } else {
            return true;
        }
    }

    /**
     * Every airline on the combination must be selected, e.g. selection {A} rejects a combination
     * flown by A and B; an empty selection lets all through.
     */
    private boolean passesAirlineFilter(IFlightResult flightResult) {
        if (selectedAirlines.isEmpty()) {
            return true;
        } else {
            return selectedAirlines.containsAll(flightResult.getFlightCombination().getAirlines());
        }
    }

    /**
     * Compares the effective fare of the first fare in the set with selectedMaxFare, bound
     * included; any class other than FlightResult and InboundFlightResult gives false.
     */
    private boolean passesFareFilter(IFlightResult flightResult) {
        Class clazz = flightResult.getClass();

        if (FlightResult.class == clazz) {
            return (((FlightResult) flightResult).getFares().first().getEffectiveFare() <=
                    selectedMaxFare);
        } else if (InboundFlightResult.class == flightResult.getClass()) {
            return (((InboundFlightResult) flightResult).getFares().first().getEffectiveFare() <=
                    selectedMaxFare);
        }

        return false;
    }

    public boolean isFilterNonStop() {
        return filterNonStop;
    }

    /**
     * Turning non-stop on turns up-to-one-stop off, so at most one stop mode is on; turning it off
     * leaves the other unchanged.
     */
    public void setFilterNonStop(boolean filterNonStop) {
        this.filterNonStop = filterNonStop;

        if (filterNonStop) {
            this.filterUptoOneStop = false;
        }
    }

    public boolean isFilterUptoOneStop() {
        return filterUptoOneStop;
    }

    /**
     * Same rule in reverse: turning up-to-one-stop on clears non-stop.
     */
    public void setFilterUptoOneStop(boolean filterUptoOneStop) {
        this.filterUptoOneStop = filterUptoOneStop;

        if (filterUptoOneStop) {
            this.filterNonStop = false;
        }
    }

    public Set<TimeRange> getTakeOffTimeRanges() {
        return takeOffTimeRanges;
    }

    public void setTakeOffTimeRanges(Set<TimeRange> takeOffTimeRanges) {
        this.takeOffTimeRanges = takeOffTimeRanges;
    }

    public Set<TimeRange> getReturnTakeOffTimeRanges() {
        return returnTakeOffTimeRanges;
    }

    public void setReturnTakeOffTimeRanges(Set<TimeRange> returnTakeOffTimeRanges) {
        this.returnTakeOffTimeRanges = returnTakeOffTimeRanges;
    }

    public Set<Airline> getAllAirlines() {
        return allAirlines;
    }

    public Set<Airline> getSelectedAirlines() {
        return selectedAirlines;
    }

    public void setSelectedAirlines(Set<Airline> selectedAirlines) {
        this.selectedAirlines = selectedAirlines;
    }

    public int getMinFare() {
        return minFare;
    }

    public int getMaxFare() {
        return maxFare;
    }

    public int getSelectedMaxFare() {
        return selectedMaxFare;
    }

    public void setSelectedMaxFare(int selectedMaxFare) {
        this.selectedMaxFare = selectedMaxFare;
    }

    public Integer getMinNonStopFare() {
        return minNonStopFare;
    }

    public Integer getMinOneStopFare() {
        return minOneStopFare;
    }

    public Map<Airline, Integer> getAirlineToMinFare() {
        return airlineToMinFare;
    }

    public FlightSearchRequest getFlightSearchRequest() {
        return flightSearchRequest;
    }

    /**
     * True when any single filter differs from its default; apply uses this to skip filtering
     * entirely.
     */
    public boolean isAnySelected() {
        boolean anySelected = false;

        anySelected = anySelected | isStopFilterSelected();
        anySelected = anySelected | isTakeOffTimeFilterSelected();
        anySelected = anySelected | isReturnTakeOffTimeFilterSelected();
        anySelected = anySelected | isAirlineFilterSelected();
        anySelected = anySelected | isPriceFilterSelected();

        return anySelected;
    }

    public boolean isStopFilterSelected() {
        return filterNonStop || filterUptoOneStop;
    }

    public boolean isPriceFilterSelected() {
        // The price filter counts as selected whenever the chosen maximum differs from the highest
        // fare, including values above it.
        return selectedMaxFare != maxFare;
    }

    public boolean isTakeOffTimeFilterSelected() {
        return !Defaults.TAKE_OFF_TIME_RANGES.equals(takeOffTimeRanges);
    }

    public boolean isReturnTakeOffTimeFilterSelected() {
        // Always false for one-way searches, whatever the return ranges hold.
        return flightSearchRequest.isReturnSearch() && !Defaults.RETURN_TAKE_OFF_TIME_RANGES.equals(returnTakeOffTimeRanges);
    }

    public boolean isAirlineFilterSelected() {
        return !Defaults.SELECTED_AIRLINES.equals(selectedAirlines);

    }

    @Override
    public Object clone() {
        FlightFilter clone = null;

        try {
            clone = (FlightFilter) super.clone();
            clone.setTakeOffTimeRanges(new HashSet<>(takeOffTimeRanges));
            // Null is kept as null because one-way searches never create the return set.
            clone
                    .setReturnTakeOffTimeRanges(returnTakeOffTimeRanges != null ? new HashSet<>(
                            returnTakeOffTimeRanges)
                            : null);
            clone.setSelectedAirlines(new HashSet<>(selectedAirlines));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }


        return clone;
    }

    /**
     * An inner class tied to a FlightFilter instance; two ranges are equal when their start and
     * end dates are equal, so duplicate windows collapse in a set.
     */
    public class TimeRange implements Serializable {

        private Date start;
        private Date end;

        public TimeRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TimeRange timeRange = (TimeRange) o;

            if (start != null ? !start.equals(timeRange.start) : timeRange.start != null) return false;
            return end != null ? end.equals(timeRange.end) : timeRange.end == null;
        }

        @Override
        public int hashCode() {
            int result = start != null ? start.hashCode() : 0;
            result = 31 * result + (end != null ? end.hashCode() : 0);
            return result;
        }
    }

}
