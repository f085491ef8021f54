/*
 * Holds a destination's data on top of the inherited source-city fields: a fixed price and fixed
 * source, a price per source city and a list of all source cities. It has only plain getters and
 * setters, so the setters store the given map and list references as passed.
 */
package com.jalrono.lib.packages.detail.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DestinationCity extends SourceCity implements Serializable {

    private int fixedPrice;
    private String fixedSource;
    private Map<SourceCity, Integer> priceMap;
    private List<SourceCity> listAllSourceCities;

    public int getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(int fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setFixedSource(String fixedSource) {
        this.fixedSource = fixedSource;
    }

    public Map<SourceCity, Integer> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(Map<SourceCity, Integer> priceMap) {
        this.priceMap = priceMap;
    }

    public List<SourceCity> getListAllSourceCities() {
        return listAllSourceCities;
    }

    public void setListAllSourceCities(List<SourceCity> listAllSourceCities) {
        this.listAllSourceCities = listAllSourceCities;
    }
}
