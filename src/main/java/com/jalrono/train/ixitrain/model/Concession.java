package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Concession implements Serializable {

    private String value;
    private String abbrev;

    public Concession(String value, String abbrev) {
        this.value = value;
        this.abbrev = abbrev;
    }

    public String getValue() {
        return value;
    }

    public String getAbbrev() {
        return abbrev;
    }
}
