/*
 * Holds a list of provider ids marked as completed and a list of bus results, with plain getters
 * and setters. Both lists are null until they are set.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;
import java.util.List;

public class BusPollingResponse implements Serializable{

    private static final long serialVersionUID = -6733440611296794539L;

    private List<Integer> completedProviders;
    private List<BusResult> busResults;

    public List<Integer> getCompletedProviders() {
        return completedProviders;
    }

    public void setCompletedProviders(List<Integer> completedProviders) {
        this.completedProviders = completedProviders;
    }

    public List<BusResult> getBusResults() {
        return busResults;
    }

    public void setBusResults(List<BusResult> busResults) {
        this.busResults = busResults;
    }
}
