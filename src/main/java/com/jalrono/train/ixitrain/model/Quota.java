package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Quota implements Serializable {

    private String quota;
    private String abbrev;

    public Quota(String quota, String abbrev) {
        this.quota = quota;
        this.abbrev = abbrev;
    }

    public String getQuota() {
        return quota;
    }

    public String getAbbrev() {
        return abbrev;
    }
}
