package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class CancelledTrain implements Serializable {

    private String trainNumber;
    private String trainName;
    private String type;
    private String startTime;
    private String originDestination;
    private String cancelFrom;
    private String cancelTo;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getOriginDestination() {
        return originDestination;
    }

    public void setOriginDestination(String originDestination) {
        this.originDestination = originDestination;
    }

    public String getCancelFrom() {
        return cancelFrom;
    }

    public void setCancelFrom(String cancelFrom) {
        this.cancelFrom = cancelFrom;
    }

    public String getCancelTo() {
        return cancelTo;
    }

    public void setCancelTo(String cancelTo) {
        this.cancelTo = cancelTo;
    }
}
