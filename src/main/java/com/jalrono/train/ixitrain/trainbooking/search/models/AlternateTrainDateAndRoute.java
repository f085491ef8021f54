/*
 * Carries a search's alternate dates and routes, filled by Gson from the alternateDates and
 * alternateRoutes keys. It is Serializable so the alternate-train fragment can receive it as an
 * argument, and because a list is null when its key is absent, readers check for null and empty.
 */
package com.jalrono.train.ixitrain.trainbooking.search.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AlternateTrainDateAndRoute implements Serializable {

    @SerializedName("alternateDates")
    @Expose
    private List<Date> alternateDates;

    @SerializedName("alternateRoutes")
    @Expose
    private List<AlternateTrainRoute> alternateTrainRoutes;

    public List<Date> getAlternateDates() {
        return alternateDates;
    }

    public List<AlternateTrainRoute> getAlternateTrainRoutes() {
        return alternateTrainRoutes;
    }

}
