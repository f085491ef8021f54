package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Availability implements Serializable {

    private String date;
    private String c1Avl;
    private String c2Avl;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getC1Avl() {
        return c1Avl;
    }

    public void setC1Avl(String c1Avl) {
        this.c1Avl = c1Avl;
    }

    public String getC2Avl() {
        return c2Avl;
    }

    public void setC2Avl(String c2Avl) {
        this.c2Avl = c2Avl;
    }
}
