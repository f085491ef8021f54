package com.jalrono.sdk.flight.base.entity;

import java.util.Date;
import java.util.Map;

/**
 * The cheapest fare of each day of a route, with the labels of the green, yellow and red fare bands.
 */
public class FlightPriceResult {

    private String greenRangeLabel;
    private String yellowRangeLabel;
    private String redRangeLabel;
    private Map<Date, FlightPriceResponse> prices;

    public String getGreenRange() {
        return greenRangeLabel;
    }

    public void setGreenRangeLabel(String greenRangeLabel) {
        this.greenRangeLabel = greenRangeLabel;
    }

    public String getYellowRange() {
        return yellowRangeLabel;
    }

    public void setYellowRangeLabel(String yellowRangeLabel) {
        this.yellowRangeLabel = yellowRangeLabel;
    }

    public String getRedRange() {
        return redRangeLabel;
    }

    public void setRedRangeLabel(String redRangeLabel) {
        this.redRangeLabel = redRangeLabel;
    }

    public Map<Date, FlightPriceResponse> getPriceMap() {
        return prices;
    }

    public void setPrices(Map<Date, FlightPriceResponse> prices) {
        this.prices = prices;
    }
}
