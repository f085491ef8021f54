package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class A2BData implements Serializable {

    private CityInfo origin;
    private CityInfo destination;
    private List<Route> routes;

    public CityInfo getOrigin() {
        return origin;
    }

    public void setOrigin(CityInfo origin) {
        this.origin = origin;
    }

    public CityInfo getDestination() {
        return destination;
    }

    public void setDestination(CityInfo destination) {
        this.destination = destination;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }
}
