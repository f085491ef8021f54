/*
 * Searches hotels near a station over HTTP and publishes the parsed outcome into result. search
 * starts a new HotelSearchTask on each call and hands it the shared result field. The task builds
 * the URL, fetches JSON in doInBackground, parses metadata and the hotel list into a
 * HotelSearchResponse, and delivers a DataResult holding either that response or an exception from
 * onPostExecute. Earlier tasks are not cancelled, so when searches overlap, the one that finishes
 * last sets the final value.
 */
package com.jalrono.train.ixitrain.hotels;

import a.a.b.A;
import a.a.b.q;

import android.os.AsyncTask;

import core.common.app.feature.hotels.HotelsUrlBuilder;
import core.common.app.feature.hotels.model.HotelSearchResponse;
import core.common.lib.base.util.Utils;
import core.common.lib.data.common.DataResult;
import com.jalrono.lib.utils.http.HttpClient;

import com.jalrono.train.ixitrain.hotels.entity.Hotel;
import com.jalrono.train.ixitrain.hotels.entity.TripAdvisorData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelsNearStationViewModel extends A {

    public q<DataResult<HotelSearchResponse>> result;

    public HotelsNearStationViewModel() {
        this.result = new q<>();
    }

    /**
     * pageId is stored in the task's query field and reaches buildSearchUrl in the second
     * position.
     */
    public void search(String stationCode, String pageId, Date date, String filters) {
        new HotelSearchTask(stationCode, pageId, date, filters, result).execute();
    }

    public q<DataResult<HotelSearchResponse>> getResult() {
        return result;
    }

    /**
     * Being a static nested class, the task keeps no reference to the view model, only to the
     * result holder it was given.
     */
    private static class HotelSearchTask extends AsyncTask<Void, Void, DataResult<HotelSearchResponse>> {

        public String stationCode;
        public String query;
        public Date date;
        public String filter;
        public final q<DataResult<HotelSearchResponse>> result;

        public HotelSearchTask(String stationCode, String pageId, Date date, String filter, q<DataResult<HotelSearchResponse>> result) {
            this.stationCode = stationCode;
            this.query = pageId;
            this.date = date;
            this.filter = filter;
            this.result = result;
        }

        /**
         * Has three outcomes: a parsed response when fetch returns an object, the IOException
         * itself when fetch throws, and a message-less Exception when fetch returns null. JSON
         * errors while parsing do not reach this method, because parseSearchResponse catches
         * JSONException itself.
         */
        @Override
        public DataResult<HotelSearchResponse> doInBackground(Void... voids) {
            try {
                String url = HotelsUrlBuilder.buildSearchUrl(stationCode, query, date, filter);
                JSONObject response = HttpClient.getInstance().fetch(JSONObject.class, url);
                if (response != null) {
                    return new DataResult<>(parseSearchResponse(response));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new DataResult<>(e);
            }
            return new DataResult<>(new Exception());
        }

        /**
         * Runs on the main thread after doInBackground returns and hands the DataResult on
         * unchanged to the shared holder.
         */
        @Override
        public void onPostExecute(DataResult<HotelSearchResponse> aServiceResult) {
            super.onPostExecute(aServiceResult);
            result.postValue(aServiceResult);
        }

        /**
         * Sets only the fields whose keys are present and always returns a non-null response, even
         * for an empty object. A single try covers both the metadata and the data sections, so a
         * JSONException in the metadata part also skips the hotel list.
         */
        public final HotelSearchResponse parseSearchResponse(JSONObject jsonObject) {
            HotelSearchResponse hotelSearchResponse = new HotelSearchResponse();
            try {
                if (Utils.has(jsonObject, "metadata")) {
                    JSONObject metaNode = Utils.getJsonObject(jsonObject, "metadata");
                    if (Utils.has(metaNode, "request")) {
                        JSONObject requestNode = Utils.getJsonObject(metaNode, "request");
                        // No time zone is set on this format, so the dates are parsed in the
                        // default zone.
                        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                        if (Utils.has(requestNode, "locationId")) {
                            hotelSearchResponse.locationId = Utils.getString(requestNode, "locationId");
                        }

                        // checkIn and checkOut share this try, so a bad checkIn also leaves
                        // checkOut unset. The guest counts below still run.
                        try {
                            if (Utils.has(requestNode, "checkIn")) {
                                hotelSearchResponse.checkInDate = utcFormat.parse(Utils.getString(requestNode, "checkIn"));
                            }

                            if (Utils.has(requestNode, "checkOut")) {
                                hotelSearchResponse.checkOutDate = utcFormat.parse(Utils.getString(requestNode, "checkOut"));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Each index stands for one room. Counts are filled only when both arrays
                        // exist and have equal length; otherwise they keep their defaults.
                        if (Utils.has(requestNode, "adults") && Utils.has(requestNode, "childs")) {
                            JSONArray adultsArray = Utils.getJsonArray(requestNode, "adults");
                            JSONArray childsArray = Utils.getJsonArray(requestNode, "childs");
                            if (adultsArray != null && childsArray != null && adultsArray.length() == childsArray.length()) {
                                int totalAdults = 0;
                                int totalChilds = 0;
                                int rooms = 0;
                                int len = adultsArray.length();
                                // only rooms with at least one adult are counted
                                for (int i = 0; i < len; i++) {
                                    // Example: with adults [2, 0, 1] and childs [1, 3, 0], index 1
                                    // is skipped, which gives totalAdults 3, totalChilds 1 and
                                    // rooms 2.
                                    if (adultsArray.getInt(i) > 0) {
                                        totalAdults += adultsArray.getInt(i);
                                        totalChilds += childsArray.getInt(i);
                                        rooms++;
                                    }
                                }
                                hotelSearchResponse.adultCount = totalAdults;
                                hotelSearchResponse.childCount = totalChilds;
                                hotelSearchResponse.roomCount = rooms;
                            }
                        }
                    }
                }
                // hotels is assigned only when data is present. Otherwise it keeps whatever the
                // response holds by default.
                if (Utils.has(jsonObject, "data")) {
                    JSONArray hotelsArray = Utils.getJsonArray(jsonObject, "data");
                    List<Hotel> hotels = new ArrayList<>();
                    for (int i = 0; i < hotelsArray.length(); i++) {
                        // Each entry is parsed on its own. If getJSONObject throws or parseHotel
                        // returns null, only that hotel is dropped and the loop goes on.
                        try {
                            Hotel hotel = parseHotel(hotelsArray.getJSONObject(i));
                            if (hotel != null) {
                                hotels.add(hotel);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    hotelSearchResponse.hotels = hotels;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return hotelSearchResponse;
        }

        /**
         * Any JSONException discards the whole hotel and returns null instead of a partly filled
         * object. Absent keys leave their fields unset.
         */
        public static Hotel parseHotel(JSONObject jsonObject) {
            try {
                Hotel hotel = new Hotel();
                if (Utils.has(jsonObject, "id")) {
                    hotel.setId(Utils.getString(jsonObject, "id"));
                }
                if (Utils.has(jsonObject, "name")) {
                    hotel.setName(Utils.getString(jsonObject, "name"));
                }
                if (Utils.has(jsonObject, "starRating")) {
                    hotel.setStarRating(Utils.getInteger(jsonObject, "starRating").intValue());
                }
                if (Utils.has(jsonObject, "location")) {
                    JSONObject locationNode = Utils.getJsonObject(jsonObject, "location");
                    if (Utils.has(locationNode, "latitude")) {
                        hotel.setLatitude(Utils.getDouble(locationNode, "latitude"));
                    }
                    if (Utils.has(locationNode, "longitude")) {
                        hotel.setLongitude(Utils.getDouble(locationNode, "longitude"));
                    }
                }

                if (Utils.has(jsonObject, "minFare")) {
                    hotel.setMinFare(Utils.getInteger(jsonObject, "minFare").intValue());
                }

                if (Utils.has(jsonObject, "address")) {
                    // The address is stored only after passing through Utils.sanitize.
                    hotel.setAddress(Utils.sanitize(Utils.getString(jsonObject, "address")));
                }

                if (Utils.has(jsonObject, "travellerTypes")) {
                    JSONArray array = Utils.getJsonArray(jsonObject, "travellerTypes");
                    ArrayList<String> types = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is stored through toString(), so numeric or nested values
                        // are kept as their text form.
                        types.add(array.get(i).toString());
                    }
                    hotel.setTravellerTypes(types);
                }

                // The rating holder is always attached, even when neither externalRating nor
                // reviewCount is present.
                TripAdvisorData tripAdvisorData = new TripAdvisorData();
                if (Utils.has(jsonObject, "externalRating")) {
                    tripAdvisorData.setRating(Utils.getDouble(jsonObject, "externalRating").doubleValue());
                }
                if (Utils.has(jsonObject, "reviewCount")) {
                    tripAdvisorData.setReviewCount(Utils.getInteger(jsonObject, "reviewCount").intValue());
                }
                hotel.setTripAdvisorData(tripAdvisorData);
                return hotel;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
