package com.jalrono.train.ixitrain.trainbooking.booking.model;

import java.io.Serializable;
import java.util.Date;

/** The train of a booking: number, name, and the journey's stations with departure and arrival. */
public class TrainInfo implements Serializable {

    private String trainNumber;

    private String trainName;

    private String srcCode;

    private String srcName;

    private String destCode;

    private String destName;

    private Date departureTime;

    private Date arrivalTime;

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getOriginCode() {
        return srcCode;
    }

    public String getOriginCity() {
        return srcName;
    }

    public String getDestinationCode() {
        return destCode;
    }

    public String getDestinationStationCode() {
        return destCode;
    }

    public String getDestinationCity() {
        return destName;
    }

    public String getDestinationStationName() {
        return destName;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public static class Builder {

        private final TrainInfo info = new TrainInfo();

        public Builder setTrainNumber(String trainNumber) {
            info.trainNumber = trainNumber;
            return this;
        }

        public Builder setTrainName(String trainName) {
            info.trainName = trainName;
            return this;
        }

        public Builder setSrcCode(String srcCode) {
            info.srcCode = srcCode;
            return this;
        }

        public Builder setSrcName(String srcName) {
            info.srcName = srcName;
            return this;
        }

        public Builder setDestCode(String destCode) {
            info.destCode = destCode;
            return this;
        }

        public Builder setDestName(String destName) {
            info.destName = destName;
            return this;
        }

        public Builder setDepartureTime(Date departureTime) {
            info.departureTime = departureTime;
            return this;
        }

        public Builder setArrivalTime(Date arrivalTime) {
            info.arrivalTime = arrivalTime;
            return this;
        }

        public TrainInfo build() {
            return info;
        }
    }
}
