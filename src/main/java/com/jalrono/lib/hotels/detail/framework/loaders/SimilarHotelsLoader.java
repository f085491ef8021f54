package com.jalrono.lib.hotels.detail.framework.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.TripAdvisorData;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads up to COUNT_HOTELS hotels similar to one hotel. Needs two requests: the detail request
 * supplies the xid and city id that the similar-hotels URL requires.
 */
public class SimilarHotelsLoader extends AsyncTaskLoader<List<Hotel>> {

    private final int COUNT_HOTELS = 3;

    public static final String TAG = SimilarHotelsLoader.class.getSimpleName();

    private int starRating;
    private String hotelId;

    public SimilarHotelsLoader(Context context, String hotelId, int starRating) {
        super(context);

        this.starRating = starRating;
        this.hotelId = hotelId;
    }

    @Override
    public List<Hotel> loadInBackground() {
        try {

            Integer cityId = null;
            Integer hotelXid = null;

            String url = UrlBuilder.getHotelDetailUrl(hotelId);

            JSONObject hotelDataJsonObject = HttpClient.getInstance().fetch(JSONObject.class, url);

            if (JsonUtils.has(hotelDataJsonObject, "data")) {
                JSONObject hotelDataObj = JsonUtils.getJsonObject(hotelDataJsonObject, "data");
                if (JsonUtils.has(hotelDataObj, "xid")) {
                    hotelXid = JsonUtils.getInteger(hotelDataObj, "xid");
                }
                if (JsonUtils.has(hotelDataObj, "cityId")) {
                    cityId = JsonUtils.getInteger(hotelDataObj, "cityId");
                }
            }

            // Without both ids the second request is skipped and the result is null.
            if (cityId != null && hotelXid != null) {

                String similarHotelUrl = UrlBuilder.getSimilarHotels(starRating, cityId, hotelXid, COUNT_HOTELS);
                JSONArray jsonArray = HttpClient.getInstance().fetch(JSONArray.class, similarHotelUrl);

                if (jsonArray != null) {
                    List<Hotel> hotels = parseHotelData(jsonArray);
                    return hotels;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means an I/O failure or missing ids. A successful but empty response gives an empty
        // list instead.
        return null;
    }

    private List<Hotel> parseHotelData(JSONArray json) {

        List<Hotel> hotels = new ArrayList<>();

        try {

            // Each element is turned into its string form and re-parsed as an object. A
            // JSONException ends the loop and returns the hotels parsed before it.
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {

                    String hotelJsonString = json.getString(i);
                    JSONObject hotelJSONObject = new JSONObject(hotelJsonString);
                    Hotel hotel = parseHotel(hotelJSONObject);
                    if (hotel != null) {
                        // This must run after parseHotel because it replaces any inactive price
                        // read from "mnp" with the hotel's minimum price.
                        hotel.setInactivePrice(hotel.getMinPrice());
                        hotels.add(hotel);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hotels;
    }

    /**
     * Reads the short keys of the similar-hotels payload. Numeric, coordinate, city and rating
     * fields are set only when their key is present.
     */
    private Hotel parseHotel(JSONObject hotelJSONObj) {

        if (hotelJSONObj == null) {
            return null;
        }

        Hotel hotel = new Hotel();
        hotel.setName(JsonUtils.getString(hotelJSONObj, "nm"));
        hotel.setAmenities(JsonUtils.getString(hotelJSONObj, "fam"));
        hotel.setUrl(JsonUtils.getString(hotelJSONObj, "url"));
        hotel.setCheckIn(JsonUtils.getString(hotelJSONObj, "cki"));
        hotel.setCheckOut(JsonUtils.getString(hotelJSONObj, "cko"));
        hotel.setId(JsonUtils.getString(hotelJSONObj, "mi"));
        hotel.setAddress(StringUtils.format(JsonUtils.getString(hotelJSONObj, "adr")));
        hotel.setKnowlarityNumber(JsonUtils.getString(hotelJSONObj, "knowlarityNumber"));

        if (JsonUtils.has(hotelJSONObj, "id")) {
            hotel.setXid(JsonUtils.getInteger(hotelJSONObj, "id"));
        }

        if (JsonUtils.has(hotelJSONObj, "sr")) {
            hotel.setStarRating(JsonUtils.getInteger(hotelJSONObj, "sr"));
        }

        if (JsonUtils.has(hotelJSONObj, "mnp")) {
            hotel.setInactivePrice(JsonUtils.getInteger(hotelJSONObj, "mnp"));
        }

        if (JsonUtils.has(hotelJSONObj, "lat")) {
            hotel.setLatitude(JsonUtils.getDouble(hotelJSONObj, "lat"));
        }

        if (JsonUtils.has(hotelJSONObj, "lng")) {
            hotel.setLongitude(JsonUtils.getDouble(hotelJSONObj, "lng"));
        }

        if (JsonUtils.has(hotelJSONObj, "cid")) {
            hotel.setCityXid(JsonUtils.getInteger(hotelJSONObj, "cid"));
        }

        if (JsonUtils.has(hotelJSONObj, "travellerRatingsReviews")) {
            JSONObject travellerRatingObj = JsonUtils.getJsonObject(hotelJSONObj, "travellerRatingsReviews");
            TripAdvisorData tripAdvisorData = new TripAdvisorData();
            tripAdvisorData.setRatingImageUrl(JsonUtils.getString(travellerRatingObj, "totalRatingImg"));
            tripAdvisorData.setRating(JsonUtils.getDouble(travellerRatingObj, "totalRating"));
            hotel.setTripAdvisorData(tripAdvisorData);
        }

        return hotel;
    }
}
