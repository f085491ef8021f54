package com.jalrono.mypnrlib.http;

import android.content.Context;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.model.train.CancellationCharge;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Looks up the status of a train PNR on the server: the train, stations, times, class, fare, chart
 * and each passenger's booking status, coach and berth.
 */
public class TrainPNRStatusHelper {

    /** Live delays of a train trip are checked from this many seconds before boarding. */
    public static final long TRAIN_DELAY_CHECK = 6 * 60 * 60;

    /** A new trip for the PNR, not yet stored. */
    public static TrainItinerary getTripDetail(Context context, String pnr) throws TripApiException, TripParseException {
        TrainItinerary itinerary = new TrainItinerary();
        itinerary.setPnr(pnr);
        parse(fetch(pnr), itinerary);
        return itinerary;
    }

    /** Refreshes a trip in place; passengers already stored keep their rows. */
    public static void updateTripDetail(Context context, TrainItinerary itinerary) throws TripApiException, TripParseException {
        parse(fetch(itinerary.getPnr()), itinerary);
    }

    private static JSONObject fetch(String pnr) throws TripApiException {
        try {
            JSONObject json = CacheManager.getInstance().get(JSONObject.class,
                    NetworkUtils.getApiBaseUrl() + "/api/v2/pnr/status/" + pnr);
            if (JsonUtils.hasKey(json, "errors")) {
                throw new TripApiException(json.getJSONArray("errors").getJSONObject(0).getString("message"));
            }
            return json.getJSONObject("data");
        } catch (IOException | JSONException e) {
            throw new TripApiException("Problem making PNR request for " + pnr, e);
        }
    }

    private static void parse(JSONObject data, TrainItinerary itinerary) throws TripParseException {
        try {
            itinerary.setTrainNumber(data.getString("trainNumber"));
            itinerary.setTrainName(data.getString("trainName"));
            itinerary.setDepartStationCode(data.getString("departStationCode"));
            itinerary.setDepartStationName(data.getString("departStationName"));
            itinerary.setArriveStationCode(data.getString("arriveStationCode"));
            itinerary.setArriveStationName(data.getString("arriveStationName"));
            itinerary.setBoardingStationCode(data.getString("boardingStationCode"));
            itinerary.setBoardingStationName(data.getString("boardingStationName"));
            itinerary.setDeboardingStationCode(data.getString("deboardingStationCode"));
            itinerary.setDeboardingStationName(data.getString("deboardingStationName"));
            itinerary.setTrainBoardCity(JsonUtils.getString(data, "boardingCity"));
            itinerary.setTrainEmbarkCity(JsonUtils.getString(data, "deboardingCity"));
            itinerary.setTrainDestCity(JsonUtils.getString(data, "arriveCity"));
            itinerary.setBoardingStationHasWifi(JsonUtils.getBoolean(data, "boardingStationHasWifi"));
            itinerary.setDeboardingStationHasWifi(JsonUtils.getBoolean(data, "deboardingStationHasWifi"));
            itinerary.setScheduledBoardTime(new Date(data.getLong("scheduledBoardTime")));
            itinerary.setScheduledDeboardTime(new Date(data.getLong("scheduledDeboardTime")));
            itinerary.setDepartPlatform(JsonUtils.getString(data, "departPlatform"));
            itinerary.setArrivePlatform(JsonUtils.getString(data, "arrivePlatform"));
            itinerary.setFareClass(data.getString("fareClass"));
            itinerary.setQuota(JsonUtils.getString(data, "quota"));
            itinerary.setFare(JsonUtils.getInt(data, "fare"));
            itinerary.setChartPrepared(data.getBoolean("chartPrepared"));
            if (JsonUtils.hasKey(data, "cancellationCharge")) {
                itinerary.setCancellationCharge(CancellationCharge.fromJsonObject(data.getJSONObject("cancellationCharge")));
            }

            JSONArray passengers = data.getJSONArray("passengers");
            if (itinerary.getPassengers() == null) {
                itinerary.setPassengers(new ArrayList<TrainPax>());
            }
            List<TrainPax> stored = new ArrayList<>(itinerary.getPassengers());
            for (int i = 0; i < passengers.length(); i++) {
                JSONObject paxJson = passengers.getJSONObject(i);
                TrainPax pax = i < stored.size() ? stored.get(i) : new TrainPax();
                pax.setName(JsonUtils.getString(paxJson, "name"));
                pax.setStatus(paxJson.getString("status"));
                pax.setSeat(JsonUtils.getString(paxJson, "seat"));
                pax.setCoachPosition(JsonUtils.getString(paxJson, "coachPosition"));
                pax.setSeatType(JsonUtils.getString(paxJson, "seatType"));
                if (i >= stored.size()) {
                    pax.setTrainItinerary(itinerary);
                    itinerary.getPassengers().add(pax);
                }
            }
            itinerary.setLastUpdated(new Date());
        } catch (JSONException e) {
            throw new TripParseException("Unable to parse PNR status: " + e.getMessage());
        }
    }
}
