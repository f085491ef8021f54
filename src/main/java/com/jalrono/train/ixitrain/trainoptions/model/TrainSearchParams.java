package com.jalrono.train.ixitrain.trainoptions.model;

import com.jalrono.train.ixitrain.model.Quota;

import java.io.Serializable;
import java.util.Date;

/** The search a train was picked from: its stations, date, class and quota. */
public class TrainSearchParams implements Serializable {

    private String origin;
    private String destination;
    private Date date;
    private String classCode;
    private Quota quota;

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public void setQuota(Quota quota) {
        this.quota = quota;
    }
}
