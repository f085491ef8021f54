package com.jalrono.mypnrlib.model.flight;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An airline of the providers file: code, name, call centre, check-in page and the fields its PNR form asks for.
 */
public class AirlineProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String name;

    private String callCenterNo;

    private String onlineCheckinUrl;

    private ArrayList<String> fields;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallCenterNo() {
        return callCenterNo;
    }

    public void setCallCenterNo(String callCenterNo) {
        this.callCenterNo = callCenterNo;
    }

    public String getOnlineCheckinUrl() {
        return onlineCheckinUrl;
    }

    public void setOnlineCheckinUrl(String onlineCheckinUrl) {
        this.onlineCheckinUrl = onlineCheckinUrl;
    }

    public ArrayList<String> getFields() {
        return fields;
    }

    public void setFields(ArrayList<String> fields) {
        this.fields = fields;
    }
}
