package com.jalrono.train.ixitrain.local.model;

import java.io.Serializable;

/**
 * One leg of a local route: the train taken from one station to the next change or the end.
 */
public class A2BLocalTrainInfo implements Serializable {

    private Integer oid;

    private Integer did;

    private String trainName;

    private String trainNumber;

    private String arrivalTime;

    private String departureTime;

    private String originName;

    private String destName;

    private String originCode;

    private String destinationCode;

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public void setDid(Integer did) {
        this.did = did;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainCode(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArriveTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getOriginCode() {
        return originCode;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }
}
