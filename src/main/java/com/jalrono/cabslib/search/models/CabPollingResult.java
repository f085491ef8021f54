/*
 * Carries one round of polled search output: the cab results gathered so far and the ids of
 * providers reported as completed. Both lists stay null until their setters are called.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.List;

public class CabPollingResult implements Serializable {

    private static final long serialVersionUID = 611336219874124973L;
    private List<CabResult> cabResults;
    private List<Long> completedProviders;

    public List<CabResult> getCabResults() {
        return cabResults;
    }

    public void setCabResults(List<CabResult> cabResults) {
        this.cabResults = cabResults;
    }

    public List<Long> getCompletedProviders() {
        return completedProviders;
    }

    public void setCompletedProviders(List<Long> completedProviders) {
        this.completedProviders = completedProviders;
    }
}
