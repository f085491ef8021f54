/*
 * Holds one station's reported arrival and departure delays in minutes and applies them to a
 * TrainItinerary. Every method acts only when the station code matches the trip's boarding
 * station, ignoring case, and stationCode must be non-null before any of them is called.
 */
package com.jalrono.mypnrlib.model;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import java.io.Serializable;

public class UpcomingStationStatus implements Serializable {

    private static final long serialVersionUID = -8204392903032674076L;

    private String stationCode;

    private int delayInArrival;

    private int delayInDeparture;

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public int getDelayInArrival() {
        return delayInArrival;
    }

    public void setDelayInArrival(int delayInArrival) {
        this.delayInArrival = delayInArrival;
    }

    public int getDelayInDeparture() {
        return delayInDeparture;
    }

    public void setDelayInDeparture(int delayInDeparture) {
        this.delayInDeparture = delayInDeparture;
    }

    /**
     * A zero or negative departure delay counts as not delayed.
     */
    public boolean isDelayed(String boardingStationCode) {
        return getStationCode().equalsIgnoreCase(boardingStationCode) && getDelayInDeparture() > 0;
    }

    /**
     * Times are rebuilt from the schedule, not from the current board time, so repeated calls do
     * not add up. For example, journey 10:00 with a 15-minute delay gives a board time of 10:15.
     * The deboard time is left unchanged when no scheduled deboard time exists.
     */
    public void updateTripDelay(TrainItinerary trip) {
        if (getStationCode().equalsIgnoreCase(trip.getBoardingStationCode())) {
            trip.setBoardTime(DateUtils.addMinutes(trip.getJourneyDate(), getDelayInDeparture()));
            if (trip.getScheduledDeboardTime() != null) {
                trip.setDeboardTime(DateUtils.addMinutes(trip.getScheduledDeboardTime(), getDelayInArrival()));
            }
        }
    }

    /**
     * Compares the new departure delay with the gap between journey date and current board time.
     * If 15 minutes were applied earlier and the new delay is 20, this returns true.
     */
    public boolean hasDelayChanged(TrainItinerary trip) {
        return getStationCode().equalsIgnoreCase(trip.getBoardingStationCode()) && getDelayInDeparture()!=DateUtils.getMinutesBetween(trip.getJourneyDate(), trip.getBoardTime());
    }
}
