package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class SeatMap implements Serializable {

    private String title;
    private String version;
    private List<SeatType> seatType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<SeatType> getSeatType() {
        return seatType;
    }

    public void setSeatType(List<SeatType> seatType) {
        this.seatType = seatType;
    }
}
