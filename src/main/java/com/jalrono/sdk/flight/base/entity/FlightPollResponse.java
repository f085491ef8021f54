/*
 * Carries one poll's view of a running flight search: the response so far, the providers that have
 * finished, its position in the poll sequence and whether it is the final poll. Subclasses state
 * whether any flight results are present.
 */
package com.jalrono.sdk.flight.base.entity;

import java.util.Set;

public abstract class FlightPollResponse {

    private FlightSearchResponse flightSearchResponse;
    private Set<Provider> completedProviders;
    private int pollNumber;
    private boolean lastPoll;

    /**
     * Numbers polls from 1: with no previous response this is poll 1, otherwise one more than the
     * previous, e.g. 3 after poll 2. Other fields stay null or false until set.
     */
    public FlightPollResponse(FlightPollResponse previousFlightPollResponse) {
        this.pollNumber = previousFlightPollResponse == null ? 1 : previousFlightPollResponse.getPollNumber() + 1;
    }

    public FlightSearchResponse getFlightSearchResponse() {
        return flightSearchResponse;
    }

    public void setFlightSearchResponse(FlightSearchResponse flightSearchResponse) {
        this.flightSearchResponse = flightSearchResponse;
    }

    public Set<Provider> getCompletedProviders() {
        return completedProviders;
    }

    public void setCompletedProviders(Set<Provider> completedProviders) {
        this.completedProviders = completedProviders;
    }

    public int getPollNumber() {
        return pollNumber;
    }

    public boolean isLastPoll() {
        return lastPoll;
    }

    public void setLastPoll(boolean lastPoll) {
        this.lastPoll = lastPoll;
    }

    public abstract boolean hasFlightResults();
}
