/*
 * Loads the user's wishlisted hotels, grouped by city, from a single fetch. It parses each entry
 * of "data" with parseWishlistedHotels and collects the hotel xids and ids into two flat lists. A
 * null fetch result returns null. A missing "data" key, and any exception during fetch or parsing,
 * ends in a generic Exception, so callers can tell "no response" apart from "failed".
 */
package com.jalrono.lib.hotels.common;

import com.jalrono.lib.hotels.common.entity.CityWiseWishlistedHotels;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelDataParser;
import com.jalrono.lib.utils.http.HttpClient;
import com.jalrono.lib.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistedHotelsHelper {

    public static final String TAG = WishlistedHotelsHelper.class.getSimpleName();

    public static CityWiseWishlistedHotels getCityWiseWishlistedHotels() throws Exception {
        try {
            String getWishlistedHotelsUrl = UrlBuilder.getWishlistedHotelsUrl();

            JSONObject jsonObject = HttpClient.getInstance().fetch(JSONObject.class, getWishlistedHotelsUrl);
            JSONArray jsonArray;

            if (jsonObject == null) {
                return null;
            } else if (JsonUtils.has(jsonObject, "data")) {
                CityWiseWishlistedHotels cityWiseWishlistedHotels = new CityWiseWishlistedHotels();
                // "data" is read as a string and then parsed again as a JSON array.
                jsonArray = new JSONArray(JsonUtils.getString(jsonObject, "data"));

                List<WishlistedHotels> wishlistedHotelsList = new ArrayList<>();
                List<Integer> hotelXidList = new ArrayList<>();
                List<String> hotelIds = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    WishlistedHotels wishlistedHotels = parseWishlistedHotels(jsonArray.getJSONObject(i));

                    // City groups with no hotels come back as null and are skipped, so they appear
                    // neither in the group list nor in the id lists.
                    if (wishlistedHotels != null) {
                        wishlistedHotelsList.add(wishlistedHotels);
                        for (Hotel hotel : wishlistedHotels.getHotelList()) {
                            // The xid and id lists stay aligned by index: entry i of both comes
                            // from the same hotel, in city order and then hotel order.
                            hotelXidList.add(hotel.getXId());
                            hotelIds.add(hotel.getId());
                        }
                    }
                }
                cityWiseWishlistedHotels.setWishlistedHotels(wishlistedHotelsList);
                cityWiseWishlistedHotels.setHotelXidList(hotelXidList);
                cityWiseWishlistedHotels.setHotelIds(hotelIds);

                return cityWiseWishlistedHotels;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception("Something went wrong");
    }

    /**
     * Returns null when the city has no hotels. If a JSONException occurs, the object is returned
     * with whatever fields were set before the failure, and the hotel list is left unset.
     */
    public static WishlistedHotels parseWishlistedHotels(JSONObject jsonObject) {
        WishlistedHotels wishlistedHotels = new WishlistedHotels();
        JSONArray jsonArray;
        try {
            wishlistedHotels.setCityId(JsonUtils.getString(jsonObject, "cityId"));
            wishlistedHotels.setCityName(JsonUtils.getString(jsonObject, "cityName"));

            jsonArray = new JSONArray(JsonUtils.getString(jsonObject, "hotels"));
            List<Hotel> hotelList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // A JSONException on any element stops the loop, so the hotels parsed up to that
                // point are not stored.
                Hotel hotel = HotelDataParser.parseHotel(jsonArray.getJSONObject(i));
                hotelList.add(hotel);
            }

            if (hotelList.size() == 0) {
                wishlistedHotels = null;
            } else {
                wishlistedHotels.setHotelList(hotelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return wishlistedHotels;
    }
}
