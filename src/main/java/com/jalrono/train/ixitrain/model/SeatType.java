package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class SeatType implements Serializable {

    private String id;
    private String name;
    private String type;
    private List<BerthType> berthTypes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<BerthType> getBerthTypes() {
        return berthTypes;
    }

    public void setBerthTypes(List<BerthType> berthTypes) {
        this.berthTypes = berthTypes;
    }
}
