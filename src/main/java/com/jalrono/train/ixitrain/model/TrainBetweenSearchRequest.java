package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.Date;

/** A search for trains between two stations on a date. */
public class TrainBetweenSearchRequest implements Serializable {

    private Station originStation;
    private Station destStation;
    private Date departDate;
    private boolean tatkalQuota;

    public static TrainBetweenSearchRequest build(Station origin, Station destination, Date departDate, boolean tatkalQuota) {
        TrainBetweenSearchRequest request = new TrainBetweenSearchRequest();
        request.originStation = origin;
        request.destStation = destination;
        request.departDate = departDate;
        request.tatkalQuota = tatkalQuota;
        return request;
    }

    public Station getOriginStation() {
        return originStation;
    }

    public Station getDestStation() {
        return destStation;
    }

    public Date getDepartDate() {
        return departDate;
    }

    public boolean isTatkalQuota() {
        return tatkalQuota;
    }
}
