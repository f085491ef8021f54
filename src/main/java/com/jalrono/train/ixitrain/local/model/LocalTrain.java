package com.jalrono.train.ixitrain.local.model;

import java.util.List;

/**
 * A local train: a direct train between two stations (with its times there), or a train with its
 * stops (its route).
 */
public class LocalTrain implements LocalTrainResponseInterface {

    private String trainNumber;

    private String trainName;

    private String arriveTime;

    private String departTime;

    private Integer days;

    private int stops;

    private String duration;

    private List<LocalTrainSchedule> localTrainSchedules;

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNo(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setName(String trainName) {
        this.trainName = trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArrive(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getDepartTime() {
        return departTime;
    }

    public void setDepart(String departTime) {
        this.departTime = departTime;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public int getStops() {
        return stops;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<LocalTrainSchedule> getLocalTrainSchedules() {
        return localTrainSchedules;
    }

    public void setLocalTrainSchedules(List<LocalTrainSchedule> localTrainSchedules) {
        this.localTrainSchedules = localTrainSchedules;
    }
}
