/*
 * Serializable holder for baggage allowance text: check-in and cabin allowances as single strings,
 * plus a list of extra notes.
 */
package com.jalrono.mypnrlib.model.flight;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaggageInfo implements Serializable {

    private String checkinBaggageInfo;

    private String cabinBaggageInfo;

    /**
     * Starts as an empty ArrayList, so getExtraBaggageInfoList is non-null until
     * setExtraBaggageInfoList is passed null. The setter keeps the caller's list itself.
     */
    private List<String> extraBaggageInfoList = new ArrayList<>();

    public String getCheckinBaggageInfo() {
        return checkinBaggageInfo;
    }

    public void setCheckinBaggageInfo(String checkinBaggageInfo) {
        this.checkinBaggageInfo = checkinBaggageInfo;
    }

    public String getCabinBaggageInfo() {
        return cabinBaggageInfo;
    }

    public void setCabinBaggageInfo(String cabinBaggageInfo) {
        this.cabinBaggageInfo = cabinBaggageInfo;
    }

    public List<String> getExtraBaggageInfoList() {
        return extraBaggageInfoList;
    }

    public void setExtraBaggageInfoList(List<String> extraBaggageInfoList) {
        this.extraBaggageInfoList = extraBaggageInfoList;
    }
}
