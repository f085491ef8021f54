/*
 * A serializable holder for one booking reminder: the train, its station, the date to be booked
 * and the day the reminder goes off. TicketDateReminderManager copies these fields into alarm
 * extras, and the train number and book date together give each alarm its request code.
 */
package com.jalrono.train.ixitrain.ticketdate.model;

import java.io.Serializable;
import java.util.Date;

public class TicketDateReminder implements Serializable{
    private static final long serialVersionUID = 7080294631732221889L;
    private String trainNumber;
    private String trainName;
    /**
     * Also part of the alarm request code, through its string form joined to the train number.
     */
    private Date bookdate;
    private Date reminderDate;
    private String stationName;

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

    public Date getBookDate() {
        return bookdate;
    }

    public void setBookDate(Date bookDate) {
        this.bookdate = bookDate;
    }

    public Date getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(Date reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
