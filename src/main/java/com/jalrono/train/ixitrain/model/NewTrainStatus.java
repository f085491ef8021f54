package com.jalrono.train.ixitrain.model;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * The running status of a train at a station on a day, as the railway enquiry page shows it.
 */
public class NewTrainStatus implements Serializable {

    private String trainNo;
    private String stationCode;
    private Date runningDate;
    private List<List<String>> statusList;
    private String updatedOn;
    private String notRunningText;
    private RunningStatus runningStatus;

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public Date getRunningDate() {
        return runningDate;
    }

    public void setRunningDate(Date runningDate) {
        this.runningDate = runningDate;
    }

    public List<List<String>> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<List<String>> statusList) {
        this.statusList = statusList;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getNotRunningText() {
        return notRunningText;
    }

    public void setNotRunningText(String notRunningText) {
        this.notRunningText = notRunningText;
    }

    public RunningStatus getRunningStatus() {
        return runningStatus;
    }

    public void setRunningStatus(RunningStatus runningStatus) {
        this.runningStatus = runningStatus;
    }

    public static class RunningStatus implements Serializable {

        private String trainName;
        private String station;
        private Date date;
        private String scheduledArrival;
        private String actualArrival;
        private String expectedArrival;
        private String arrivalDelay;
        private String scheduledDeparture;
        private String actualDeparture;
        private String expectedDeparture;
        private String departureDelay;
        private String expectedPlatform;
        private String lastLocation;
        private String nonStoppingUpcomingStation;
        private String nextStoppageStation;

        public String getTrainName() {
            return trainName;
        }

        public void setTrainName(String trainName) {
            this.trainName = trainName;
        }

        public String getStation() {
            return station;
        }

        public void setStation(String station) {
            this.station = station;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getScheduledArrival() {
            return scheduledArrival;
        }

        public void setScheduledArrival(String scheduledArrival) {
            this.scheduledArrival = scheduledArrival;
        }

        public String getActualArrival() {
            return actualArrival;
        }

        public void setActualArrival(String actualArrival) {
            this.actualArrival = actualArrival;
        }

        public String getExpectedArrival() {
            return expectedArrival;
        }

        public void setExpectedArrival(String expectedArrival) {
            this.expectedArrival = expectedArrival;
        }

        public String getArrivalDelay() {
            return arrivalDelay;
        }

        public void setArrivalDelay(String arrivalDelay) {
            this.arrivalDelay = arrivalDelay;
        }

        public String getScheduledDeparture() {
            return scheduledDeparture;
        }

        public void setScheduledDeparture(String scheduledDeparture) {
            this.scheduledDeparture = scheduledDeparture;
        }

        public String getActualDeparture() {
            return actualDeparture;
        }

        public void setActualDeparture(String actualDeparture) {
            this.actualDeparture = actualDeparture;
        }

        public String getExpectedDeparture() {
            return expectedDeparture;
        }

        public void setExpectedDeparture(String expectedDeparture) {
            this.expectedDeparture = expectedDeparture;
        }

        public String getDepartureDelay() {
            return departureDelay;
        }

        public void setDepartureDelay(String departureDelay) {
            this.departureDelay = departureDelay;
        }

        public String getExpectedPlatform() {
            return expectedPlatform;
        }

        public void setExpectedPlatform(String expectedPlatform) {
            this.expectedPlatform = expectedPlatform;
        }

        public String getLastLocation() {
            return lastLocation;
        }

        public void setLastLocation(String lastLocation) {
            this.lastLocation = lastLocation;
        }

        public String getNonStoppingUpcomingStation() {
            return nonStoppingUpcomingStation;
        }

        public void setNonStoppingUpcomingStation(String nonStoppingUpcomingStation) {
            this.nonStoppingUpcomingStation = nonStoppingUpcomingStation;
        }

        public String getNextStoppageStation() {
            return nextStoppageStation;
        }

        public void setNextStoppageStation(String nextStoppageStation) {
            this.nextStoppageStation = nextStoppageStation;
        }
    }
}
