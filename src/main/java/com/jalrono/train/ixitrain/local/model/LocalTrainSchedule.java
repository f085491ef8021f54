package com.jalrono.train.ixitrain.local.model;

import java.io.Serializable;

/**
 * One stop of a local train: the station and the times there.
 */
public class LocalTrainSchedule implements Serializable {

    private String arrive;

    private String depart;

    private String code;

    private String stName;

    public String getArrive() {
        return arrive;
    }

    public void setArrive(String arrive) {
        this.arrive = arrive;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStName() {
        return stName;
    }

    public void setStName(String stName) {
        this.stName = stName;
    }
}
