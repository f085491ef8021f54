package com.jalrono.train.ixitrain.model;

import java.util.ArrayList;
import java.util.List;
import java.io.Serializable;

public class AvailabilityResponse implements Serializable {

    private String trainNumber;
    private String srcCode;
    private String destCode;
    private String quota;
    private ArrayList<Availability> trainAvlList;
    private boolean nextAvl;
    private boolean prevAvl;
    private String nextDate;
    private String prevDate;

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }

    public String getDestCode() {
        return destCode;
    }

    public void setDestCode(String destCode) {
        this.destCode = destCode;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public ArrayList<Availability> getTrainAvlList() {
        return trainAvlList;
    }

    public void setTrainAvlList(ArrayList<Availability> trainAvlList) {
        this.trainAvlList = trainAvlList;
    }

    public boolean isNextAvl() {
        return nextAvl;
    }

    public void setNextAvl(boolean nextAvl) {
        this.nextAvl = nextAvl;
    }

    public boolean isPrevAvl() {
        return prevAvl;
    }

    public void setPrevAvl(boolean prevAvl) {
        this.prevAvl = prevAvl;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getPrevDate() {
        return prevDate;
    }

    public void setPrevDate(String prevDate) {
        this.prevDate = prevDate;
    }
}
