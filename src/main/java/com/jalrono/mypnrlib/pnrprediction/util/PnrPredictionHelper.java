package com.jalrono.mypnrlib.pnrprediction.util;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;

import java.util.ArrayList;

/**
 * Builds the prediction request of a train trip.
 */
public class PnrPredictionHelper {

    /** Null when the trip has no passengers. */
    public static PnrPredictionRequest getPnrpRedictionRequestForTrainItinerary(TrainItinerary itinerary) {
        if (itinerary.getPassengers() == null || itinerary.getPassengers().isEmpty()) {
            return null;
        }
        ArrayList<String> statuses = new ArrayList<>();
        for (TrainPax pax : itinerary.getPassengers()) {
            statuses.add(pax.getStatus());
        }
        return new PnrPredictionRequest(itinerary.getPnr(), itinerary.getTrainNumber(),
                itinerary.getBoardingStationCode(), itinerary.getDeboardingStationCode(),
                DateUtils.formatDate(itinerary.getJourneyDate(), "ddMMyyyy"), itinerary.getFareClass(), statuses);
    }
}
