/*
 * Fetches the sponsored hotels for a search request. loadInBackground uses a station-code URL for
 * AROUND_STATION and a city URL for CITY_DATED and CITY_DATED_BIASED. It downloads a JSON array
 * through CacheManager and maps each element through getHotelStaticObject. Other modes return null
 * without a request, and a failed download returns an empty list. A JSON error part-way through
 * the array keeps the hotels built before it. The mapper requires the id fields, reads most other
 * fields only when present, and converts the minimum price to the base currency.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sponsored hotel loader for a given hotel search request
 */
public class SponsoredHotelsLoader extends AsyncTaskLoader<List<Hotel>> {

    public static final String TAG = SponsoredHotelsLoader.class.getSimpleName();
    private HotelSearchRequest hotelSearchRequest;

    public SponsoredHotelsLoader(Context context, HotelSearchRequest hotelSearchRequest) {
        super(context);
        this.hotelSearchRequest = hotelSearchRequest;
    }

    @Override
    public List<Hotel> loadInBackground() {

        String url;
        if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_STATION) {
            url = UrlBuilder.getSponsoredHotelsByStationCode(hotelSearchRequest.getStationCode());
        } else if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED || hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED) {
            url = UrlBuilder.getSponsoredHotelsByCityMId(hotelSearchRequest.getCityMId());
        } else {
            // Returning null here, rather than an empty list, marks a search mode that has no
            // sponsored hotels.
            return null;
        }

        List<Hotel> hotels = new ArrayList<Hotel>();

        try {
            JSONArray jsonArray = CacheManager.getInstance().get(JSONArray.class, url);

            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // A JSONException from a non-object element or from the mapper ends the loop,
                    // and the list returned holds only the hotels added before the bad element.
                    final Hotel hotel = getHotelStaticObject(jsonArray.getJSONObject(i));
                    hotels.add(hotel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return hotels;
    }

    /**
     * Create Hotel Object from json object.
     * @param hotelObj Json object
     * @return Hotel object
     * @throws JSONException
     */
    private Hotel getHotelStaticObject(final JSONObject hotelObj) throws JSONException {
        final Hotel hotel = new Hotel();
        // getInt, getJSONObject and getString throw when the key is missing, so a hotel without
        // xid or _id.$oid stops the whole remaining list.
        hotel.setXId(hotelObj.getInt("xid"));
        JSONObject idObj = hotelObj.getJSONObject("_id");
        hotel.setMId(idObj.getString("$oid"));

        hotel.setKnowlarityNumber(JsonUtils.getStringVal(hotelObj, "knowlarityNumber"));
        hotel.setContactNumber(JsonUtils.getStringVal(hotelObj, "cno"));

        if(hotelObj.has("ns")){
            final JSONArray nsArray = hotelObj.getJSONArray("ns");
            // Only the first entry of "ns" supplies the name; an empty array throws.
            hotel.setName(nsArray.getJSONObject(0).getString("n"));
        }


        if(hotelObj.has("attr_map")){
            final JSONObject attr_map = hotelObj.getJSONObject("attr_map");

            // The star rating defaults to 0 both when this key is absent and when attr_map itself
            // is absent.
            if(attr_map.has("star rating")){
                hotel.setStarRating(attr_map.getInt("star rating"));
            } else {
                hotel.setStarRating(0);
            }

            if(attr_map.has("amenities"))
                hotel.setFullAmenities(attr_map.getString("amenities"));

            if(attr_map.has("trustyou_score"))
                hotel.setTrustYouScore(attr_map.getInt("trustyou_score"));

            if(JsonUtils.hasKey(attr_map, "tyc")) {
                hotel.setTrustYouColor(JsonUtils.getStringVal(attr_map, "tyc"));
            }

            if (JsonUtils.hasKey(attr_map, "tyt")) {
                hotel.setTrustYouTitle(JsonUtils.getStringVal(attr_map, "tyt"));
            }
        } else {
            hotel.setStarRating(0);
        }


        if(hotelObj.has("la") && hotelObj.has("ln")){
            hotel.setLatitude(hotelObj.getDouble("la"));
            hotel.setLongitude(hotelObj.getDouble("ln"));
        }


        if(hotelObj.has("la") && hotelObj.has("ln")){
            hotel.setLatitude(hotelObj.getDouble("la"));
            hotel.setLongitude(hotelObj.getDouble("ln"));
        }

        if(hotelObj.has("address"))
            hotel.setAddress(hotelObj.getString("address"));

        if(hotelObj.has("wb"))
            hotel.setWebSite(hotelObj.getString("wb"));

        if(hotelObj.has("em"))
            hotel.setEmail(hotelObj.getString("em"));
        if(hotelObj.has("cn"))
            hotel.setCityName(hotelObj.getString("cn"));

        if(hotelObj.has("pr")){
            JSONArray prArray=hotelObj.getJSONArray("pr");
            // Only the first price entry is read: "pmn" becomes the minimum price and "cr" the
            // currency.
            final JSONObject locObj = prArray.getJSONObject(0);
            if (locObj.has("pmn"))
                hotel.setMinPrice(locObj.getInt("pmn"));
            if (locObj.has("cr"))
                hotel.setCurrency(locObj.getString("cr"));
        }

        // Conversion needs a currency that is non-null, not the literal text "null" and not empty.
        // For example, pmn 2000 with a rate of 0.5 gives (int)(2000f * 0.5) = 1000, and any
        // fraction is truncated toward zero.
        if (hotel.getCurrency()!=null && !hotel.getCurrency().equalsIgnoreCase("null") && hotel.getCurrency().length() !=0 ){
            final double currencyConv = CurrencyConverter.getInstance().getConversionRateToBase(hotel.getCurrency());
            hotel.setMinPrice((int)(((float)hotel.getMinPrice())*currencyConv));
        } else{
            // Without a usable currency, the price is set to Integer.MAX_VALUE even when "pmn" was
            // present.
            hotel.setMinPrice(Integer.MAX_VALUE);
        }

        if(hotelObj.has("seou"))
            hotel.setUrl(hotelObj.getString("seou"));

        return hotel;
    }
}
