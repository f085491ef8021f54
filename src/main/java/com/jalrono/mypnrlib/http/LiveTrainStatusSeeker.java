package com.jalrono.mypnrlib.http;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.model.UpcomingStationStatus;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

import org.json.JSONObject;

/**
 * Asks the server for the live running status of a trip's train at its boarding station.
 */
public class LiveTrainStatusSeeker {

    /** The delays at the boarding station, or null when the train's running is not known. */
    public static UpcomingStationStatus getTrainStatus(TrainItinerary itinerary) {
        try {
            JSONObject json = CacheManager.getInstance().get(JSONObject.class, NetworkUtils.getApiBaseUrl()
                    + "/api/v2/pnr/running/" + itinerary.getTrainNumber() + "?station="
                    + itinerary.getBoardingStationCode() + "&date="
                    + DateUtils.formatDate(itinerary.getJourneyDate(), "ddMMyyyy"));
            if (!JsonUtils.hasKey(json, "data")) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            UpcomingStationStatus status = new UpcomingStationStatus();
            status.setStationCode(data.getString("stationCode"));
            status.setDelayInArrival(data.getInt("delayInArrival"));
            status.setDelayInDeparture(data.getInt("delayInDeparture"));
            return status;
        } catch (Exception e) {
            return null;
        }
    }
}
