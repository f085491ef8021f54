package com.jalrono.train.ixitrain.local.model;

import java.io.Serializable;

/**
 * A local train or metro station of a city.
 */
public class LocalStation implements Serializable {

    private String code;

    private String name;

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
}
