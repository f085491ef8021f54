package com.jalrono.train.ixitrain.local.model;

import java.util.ArrayList;

/**
 * A local route with changes: its legs, the stations changed at, its stops and its minutes.
 */
public class A2bLocalRoute implements LocalTrainResponseInterface {

    private Integer duration;

    private int stops;

    private ArrayList<A2BLocalTrainInfo> trains;

    private ArrayList<String> layovers;

    public Integer getDuration() {
        return duration;
    }

    public void setDurationInMin(Integer duration) {
        this.duration = duration;
    }

    public int getStops() {
        return stops;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }

    public ArrayList<A2BLocalTrainInfo> getTrains() {
        return trains;
    }

    public void setLocalTrainInfos(ArrayList<A2BLocalTrainInfo> trains) {
        this.trains = trains;
    }

    public ArrayList<String> getLayovers() {
        return layovers;
    }

    public void setLayovers(ArrayList<String> layovers) {
        this.layovers = layovers;
    }
}
