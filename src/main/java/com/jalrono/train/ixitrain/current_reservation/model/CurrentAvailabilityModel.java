/*
 * Holds one row of current availability: the train number and name, source, departure time,
 * destination, and one availability string for each travel class. It is Serializable so the
 * activity can keep a list of rows in its saved state. The activity sorts rows by the
 * departure-time string and uses the train number to fetch the full train when a row is tapped.
 */
package com.jalrono.train.ixitrain.current_reservation.model;

import java.io.Serializable;

public class CurrentAvailabilityModel implements Serializable {

    private String trainNumber;
    private String trainName;
    /**
     * Unlike the other fields this one is capitalised, so its setter assigns it without this.
     */
    private String Source;
    /**
     * Kept as text; it is compared only as a string when rows are sorted.
     */
    private String departureTime;
    private String destination;
    /**
     * Each class field holds that class's availability value as a string, with no parsing.
     */
    private String class_1a;
    private String class_2a;
    private String class_fc;
    private String class_3a;
    private String class_cc;
    private String class_sl;
    private String class_2s;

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

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getClass1A() {
        return class_1a;
    }

    public void setClass1A(String class_1a) {
        this.class_1a = class_1a;
    }

    public String getClass2A() {
        return class_2a;
    }

    public void setClass2A(String class_2a) {
        this.class_2a = class_2a;
    }

    public String getClassFC() {
        return class_fc;
    }

    public void setClassFC(String class_fc) {
        this.class_fc = class_fc;
    }

    public String getClass3A() {
        return class_3a;
    }

    public void setClass3A(String class_3a) {
        this.class_3a = class_3a;
    }

    public String getClassCC() {
        return class_cc;
    }

    public void setClassCC(String class_cc) {
        this.class_cc = class_cc;
    }

    public String getClassSL() {
        return class_sl;
    }

    public void setClassSL(String class_sl) {
        this.class_sl = class_sl;
    }

    public String getClass2S() {
        return class_2s;
    }

    public void setClass2S(String class_2s) {
        this.class_2s = class_2s;
    }

}
