package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class DivertedTrain implements Serializable {

    private String trainNumber;
    private String trainName;
    private String type;
    private String startDate;
    private String originDestination;
    private String divertedFrom;
    private String divertedTo;

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getOriginDestination() {
        return originDestination;
    }

    public void setOriginDestination(String originDestination) {
        this.originDestination = originDestination;
    }

    public String getDivertedFrom() {
        return divertedFrom;
    }

    public void setDivertedFrom(String divertedFrom) {
        this.divertedFrom = divertedFrom;
    }

    public String getDivertedTo() {
        return divertedTo;
    }

    public void setDivertedTo(String divertedTo) {
        this.divertedTo = divertedTo;
    }
}
