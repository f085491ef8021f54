package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class SubRoute implements Serializable {

    private long oid;
    private long did;
    private String originName;
    private String destinationName;
    private String mode;
    private String fastestCarrier;
    private List<Carrier> carriers;
    private long price;
    private long time;

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public long getDid() {
        return did;
    }

    public void setDid(long did) {
        this.did = did;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getFastestCarrier() {
        return fastestCarrier;
    }

    public void setFastestCarrier(String fastestCarrier) {
        this.fastestCarrier = fastestCarrier;
    }

    public List<Carrier> getCarriers() {
        return carriers;
    }

    public void setCarriers(List<Carrier> carriers) {
        this.carriers = carriers;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
