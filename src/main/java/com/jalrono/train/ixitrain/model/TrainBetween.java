package com.jalrono.train.ixitrain.model;

import java.util.Date;
import java.io.Serializable;

public class TrainBetween implements Serializable {

    private String orgName;
    private String dstName;
    private Date searchDate;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDstName() {
        return dstName;
    }

    public void setDstName(String dstName) {
        this.dstName = dstName;
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }
}
