package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class Route implements Serializable {

    private List<SubRoute> subRoutes;
    private List<String> modes;
    private List<String> via;
    private long totalDistance;
    private long totalPrice;

    public List<SubRoute> getSubRoutes() {
        return subRoutes;
    }

    public void setSubRoutes(List<SubRoute> subRoutes) {
        this.subRoutes = subRoutes;
    }

    public List<String> getModes() {
        return modes;
    }

    public void setModes(List<String> modes) {
        this.modes = modes;
    }

    public List<String> getVia() {
        return via;
    }

    public void setVia(List<String> via) {
        this.via = via;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }
}
