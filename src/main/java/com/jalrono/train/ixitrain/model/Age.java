package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Age implements Serializable {

    private String age;
    private String abbrev;

    public Age(String age, String abbrev) {
        this.age = age;
        this.abbrev = abbrev;
    }

    public String getAge() {
        return age;
    }

    public String getAbbrev() {
        return abbrev;
    }
}
