/*
 * Background task that fetches one poll of bus search results for a search token and a
 * comma-separated list of provider ids, and turns the returned JSON into a BusPollingResponse.
 * doInBackground hands off to fetchPollingResponse, which loads the poll URL through CacheManager
 * and passes the JSON to parsePollingResponse; that walks each provider's result array and builds
 * every entry with parseBusResult, which in turn uses parseCancellationCharges and
 * parsePickupDropPoints for nested arrays. The constructor's request supplies origin and
 * destination for fallback pickup and drop points. Any failure to fetch or parse yields null
 * rather than an exception, so callers must handle a null result.
 */
package com.jalrono.lib.bus.search.task;

import android.os.AsyncTask;

import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusPollingResponse;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.CancellationCharge;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingTask extends AsyncTask{
    public static final String TAG = PollingTask.class.getSimpleName();

    /**
     * The token and provider ids only feed the poll URL; the request is only read for its origin
     * and destination when a result lists no boarding or deboarding points.
     */
    private String searchToken;
    private String providerIds;
    private Map<Integer, Provider> providers;
    private BusSearchRequest request;

    /**
     * The params are forwarded, but fetchPollingResponse builds its URL from the constructor
     * fields alone.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return fetchPollingResponse(params);
    }

    public PollingTask(String searchToken, String providerIds, Map<Integer, Provider> providers, BusSearchRequest request) {
        this.searchToken = searchToken;
        this.providerIds = providerIds;
        this.providers = providers;
        this.request = request;
    }

    /**
     * Null comes back when the fetch gives no JSON or when anything throws, including parse errors
     * that escape parsePollingResponse; the exception is printed, not rethrown.
     */
    protected BusPollingResponse fetchPollingResponse(Object... params) {
        String url = BusUrls.pollUrl(searchToken, providerIds);
        try {
            JSONObject jsonObject = CacheManager.getInstance().fetch(JSONObject.class, url);
            if (jsonObject != null) {
                return parsePollingResponse(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The "data" object maps each provider id key to an array of results; a key counts as
     * completed when getJsonArray returns non-null for it, even if the array is empty. A
     * non-numeric key makes Integer.parseInt throw a NumberFormatException, which is not caught
     * here and ends as null in fetchPollingResponse. Without a "data" key the result is null.
     */
    private BusPollingResponse parsePollingResponse(JSONObject json) {
        try {
            if (json != null && JsonUtils.hasKey(json, "data")) {
                json = JsonUtils.getJsonObject(json, "data");

                BusPollingResponse response = new BusPollingResponse();
                Iterator<String> iterator = json.keys();

                // The list is set up front so a response with no result arrays still carries an
                // empty, non-null list.
                response.setBusResults(new ArrayList<BusResult>());

                while (iterator.hasNext()) {
                    String providerId = iterator.next();
                    JSONArray results = JsonUtils.getJsonArray(json, providerId);

                    if (results != null) {
                        // Created lazily, so the completed list stays null when no key held an
                        // array; the fragment treats that as nothing completed.
                        if (response.getCompletedProviders() == null) {
                            response.setCompletedProviders(new ArrayList<Integer>());
                        }

                        response.getCompletedProviders().add(Integer.parseInt(providerId));
                        int count = results.length();
                        for (int i = 0; i < count; ++i) {
                            JSONObject result = results.getJSONObject(i);
                            // A JSONException from any single entry aborts the whole poll and
                            // returns null via the catch below.
                            response.getBusResults().add(parseBusResult(result));
                        }
                    }
                }
                return response;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "providerId" and "fare" are read with getInt and getDouble, so a missing or non-numeric
     * value throws JSONException up to parsePollingResponse.
     */
    private BusResult parseBusResult(JSONObject result) throws JSONException {

        BusResult busResult = new BusResult();
        // Fares sit in a TreeSet, so BusFare's ordering decides which fares count as duplicates
        // when the fragment merges results.
        busResult.setFares(new TreeSet<BusFare>());
        int providerId = result.getInt("providerId");
        providers.get(providerId);

        // Each result starts with exactly one fare tagged with its provider and bus id, so fares
        // from several providers can later be pooled under one bus.
        BusFare fare = new BusFare();
        double fareAmount = result.getDouble("fare");
        fare.setFare(fareAmount);
        fare.setProviderId(providerId);

        busResult.setFare(fareAmount);

        if (JsonUtils.hasKey(result, "departureTime")) {
            busResult.setDepartureTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss", JsonUtils.getString(result, "departureTime")));
        }

        if (JsonUtils.hasKey(result, "arrivalTime")) {
            busResult.setArrivalTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss", JsonUtils.getString(result, "arrivalTime")));
        }

        // Duration is set only when both times parsed. For example, a difference of -990 minutes
        // (22:30 to 06:00 stamped with the same date) becomes 450 after adding 1440.
        if (busResult.getDepartureTime() != null && busResult.getArrivalTime() != null) {
            long duration = DateUtils.getMinutesBetween(busResult.getDepartureTime(), busResult.getArrivalTime());
            // Arrival on the next day: add a day in minutes
            if (duration < 0) {
                duration = duration + 1440;
            }
            busResult.setDuration(duration);
        }

        if (JsonUtils.hasKey(result, "busOperator")) {
            busResult.setBusOperator(JsonUtils.getString(result, "busOperator"));
        }

        busResult.setBusId(JsonUtils.getString(result, "busId"));
        fare.setBusId(busResult.getBusId());

        busResult.getFares().add(fare);
        busResult.setBusType(JsonUtils.getString(result, "busType"));

        // A parse error in either point array is printed and leaves that list empty, since addAll
        // never runs, so the fallback below takes over.
        List<PickupDropPoint> pickupDropPoints = new ArrayList<>();
        List<PickupDropPoint> dropPoints = new ArrayList<>();
        if (JsonUtils.hasKey(result, "boardingPoints")) {
            try {
                pickupDropPoints.addAll(parsePickupDropPoints(JsonUtils.getJsonArray(result, "boardingPoints")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (JsonUtils.hasKey(result, "deboardingPoints")) {
            try {
                dropPoints.addAll(parsePickupDropPoints(JsonUtils.getJsonArray(result, "deboardingPoints")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both lists are always non-empty on return: a missing pickup list becomes one point at
        // the request origin with the departure time, and a missing drop list one point at the
        // destination with the arrival time.
        if (pickupDropPoints.size() == 0) {
            PickupDropPoint point = new PickupDropPoint();
            point.setLocality(request.getOrigin());
            point.setTime(busResult.getDepartureTime());
            pickupDropPoints.add(point);
        }

        if (dropPoints.size() == 0) {
            PickupDropPoint point = new PickupDropPoint();
            point.setLocality(request.getDestination());
            point.setTime(busResult.getArrivalTime());
            dropPoints.add(point);
        }

        busResult.setPickupPoints(pickupDropPoints);
        busResult.setDropPoints(dropPoints);
        busResult.setTicketType(JsonUtils.getInteger(result, "ticketType").intValue());

        busResult.setVolvo(JsonUtils.getBoolean(result, "isVolvo").booleanValue());
        busResult.setAc(JsonUtils.getBoolean(result, "isAC").booleanValue());
        if (JsonUtils.hasKey(result, "isSleeper")) {
            busResult.setSleeper(JsonUtils.getBoolean(result, "isSleeper").booleanValue());
        }

        busResult.setBusId(JsonUtils.getString(result, "busId"));
        // This unique id from "comResp" is the key the fragment merges poll results on.
        busResult.setUniqueBusId(JsonUtils.getString(result, "comResp"));
        busResult.setOffset(JsonUtils.getInteger(result, "offset").intValue());
        if (JsonUtils.hasKey(result, "rating")) {
            busResult.setRating(JsonUtils.getDouble(result, "rating").doubleValue());
        }
        if (JsonUtils.hasKey(result, "availableSeats")) {
            busResult.setAvailableSeats(JsonUtils.getInteger(result, "availableSeats").intValue());
        }

        // Charges stay unset when the key is absent or holds JSON null.
        if (JsonUtils.hasKey(result, "cancellationPolicies") && !result.isNull("cancellationPolicies")) {
            busResult.setCancellationCharges(parseCancellationCharges(JsonUtils.getJsonArray(result, "cancellationPolicies")));
        }

        busResult.setIdProofRequired(JsonUtils.getBoolean(result, "idProofRequired").booleanValue());
        return busResult;
    }

    /**
     * "fromDate" is optional, but "cancellationChargePercent" is read with getInt, so its absence
     * throws and discards the whole poll. The TreeSet orders the charges and drops any that
     * CancellationCharge's ordering treats as equal.
     */
    private Set<CancellationCharge> parseCancellationCharges(JSONArray array) throws JSONException{
        int count = array.length();
        Set<CancellationCharge> cancellationCharges = new TreeSet<>();
        for (int i = 0; i< count; i++) {
            JSONObject charge = array.getJSONObject(i);

            CancellationCharge cancellationCharge = new CancellationCharge();

            if(charge.has("fromDate")) {
                cancellationCharge.setFromDate(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss",JsonUtils.getString(charge, "fromDate")));
            }
            cancellationCharge.setToDate(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss",JsonUtils.getString(charge, "toDate")));
            cancellationCharge.setCancellationChargePercent(charge.getInt("cancellationChargePercent"));

            cancellationCharges.add(cancellationCharge);
        }
        return cancellationCharges;
    }


    /**
     * Only entries with a "locality" key are kept; an entry with just an address or landmark is
     * built and then dropped. "time" is parsed to a date, while "pickupTime" is kept as the raw
     * string.
     */
    private  ArrayList<PickupDropPoint> parsePickupDropPoints(JSONArray array) throws JSONException {
        ArrayList<PickupDropPoint> pickupDropPoints = new ArrayList<>();
        for (int i=0; i< array.length();i++) {

            PickupDropPoint point = new PickupDropPoint();
            JSONObject json = array.getJSONObject(i);

            if (JsonUtils.hasKey(json, "address")) {
                point.setAddress(JsonUtils.getString(json, "address"));
            }
            if (JsonUtils.hasKey(json, "landmark")) {
                point.setLandmark(JsonUtils.getString(json, "landmark"));
            }
            if (JsonUtils.hasKey(json, "locality")) {
                point.setLocality(JsonUtils.getString(json, "locality"));
                if (JsonUtils.hasKey(json, "pickUpId")) {
                    point.setPickUpDropId(JsonUtils.getString(json, "pickUpId"));
                }
                if (JsonUtils.hasKey(json, "phone")) {
                    // getJSONArray throws when "phone" is not an array, which ends the parse of
                    // this whole point list.
                    JSONArray phoneArray = json.getJSONArray("phone");
                    ArrayList<String> phoneNumbers = new ArrayList<>();
                    for (int j = 0; j < phoneArray.length(); j++) {
                        phoneNumbers.add(phoneArray.getString(j));
                    }
                    point.setPhoneNos(phoneNumbers);
                }

                if (JsonUtils.hasKey(json, "providerPointId")) {
                    point.setProviderPickupDropId(JsonUtils.getString(json, "providerPointId"));
                }

                if (JsonUtils.hasKey(json, "time")) {
                    point.setTime(DateUtils.parseDateOrNull("yyyy-MM-dd HH:mm:ss", JsonUtils.getString(json, "time")));
                }

                if (JsonUtils.hasKey(json, "pickupTime")) {
                    point.setPickupDropPointTime(JsonUtils.getString(json, "pickupTime"));
                }

                pickupDropPoints.add(point);
            }

        }

        return pickupDropPoints;
    }


}
