package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class A2BResponse implements Serializable {

    private boolean exception;
    private A2BData a2bData;

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    public A2BData getA2bData() {
        return a2bData;
    }

    public void setA2bData(A2BData a2bData) {
        this.a2bData = a2bData;
    }
}
