/*
 * A ResultException that, besides its code and data, can carry alternate dates and routes attached
 * later through the setter. The getter returns null until the setter has been called.
 */
package com.jalrono.train.ixitrain.trainbooking.search.models;

import com.jalrono.lib.components.framework.ResultException;

public class AlternateTrainTravelOptionsResultException extends ResultException {

    private AlternateTrainDateAndRoute alternateTrainDateAndRoute;

    public AlternateTrainTravelOptionsResultException(int code, String data) {
        super(code, data);
    }

    public AlternateTrainDateAndRoute getAlternateTrainDateAndRoute() {
        return alternateTrainDateAndRoute;
    }

    public void setAlternateTrainDateAndRoute(AlternateTrainDateAndRoute alternateTrainDateAndRoute) {
        this.alternateTrainDateAndRoute = alternateTrainDateAndRoute;
    }

}
