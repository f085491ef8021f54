package com.jalrono.train.ixitrain.local.model;

import java.io.Serializable;
import java.util.List;

/**
 * A metro route between two stations: the stations passed, the stations where lines are changed,
 * the fare and the minutes it takes.
 */
public class MetroRouteModel implements Serializable {

    private List<LocalStation> metroStations;

    private List<String> junctionStations;

    private int fare;

    private int duration;

    public List<LocalStation> getMetroStations() {
        return metroStations;
    }

    public void setMetroStations(List<LocalStation> metroStations) {
        this.metroStations = metroStations;
    }

    public List<String> getJunctionStations() {
        return junctionStations;
    }

    public void setJunctionStations(List<String> junctionStations) {
        this.junctionStations = junctionStations;
    }

    /** Stops after the first station. */
    public int getStationCount() {
        return metroStations == null ? 0 : metroStations.size() - 1;
    }

    public int getFare() {
        return fare;
    }

    public void setFare(int fare) {
        this.fare = fare;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
