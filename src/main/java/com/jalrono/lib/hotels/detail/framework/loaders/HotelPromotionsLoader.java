/*
 * Loads a hotel's promotions on a background thread. The hotel id builds a URL, CacheManager
 * fetches it as a JSON array, and only the array's first object is parsed. Its "promo" array
 * becomes HotelPromotion objects, with each field copied only when present. The result is null on
 * any exception, on a null or empty response, or when "promo" is absent. It is an empty list when
 * "promo" exists but holds no items.
 */
package com.jalrono.lib.hotels.detail.framework.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.HotelPromotion;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelPromotionsLoader extends AsyncTaskLoader<List<HotelPromotion>> {

    /**
     * Identifier passed to UrlBuilder to form the promotions URL; it is fixed for the loader's
     * lifetime.
     */
    private String mId;

    public HotelPromotionsLoader(Context context, String mId) {
        super(context);
        this.mId = mId;
    }

    @Override
    public List<HotelPromotion> loadInBackground() {

        String url = UrlBuilder.getHotelPromotions(mId);

        try {

            // A network or parse failure anywhere in this block is caught below and turned into a
            // null result.
            JSONArray response = CacheManager.getInstance().fetch(JSONArray.class, url);

            // Only the first element is used; any further objects in the response array are
            // ignored.
            if (response != null && response.length() > 0) {
                return parseResponse(response.getJSONObject(0));
            }

        } catch (Exception e) {
            // Ignore
            return null;
        }
        // Reached when the response is null or empty, which callers cannot tell apart from a
        // failed fetch.
        return null;
    }

    /**
     * Throws JSONException on malformed entries; loadInBackground catches it and returns null.
     */
    private List<HotelPromotion> parseResponse(JSONObject response) throws JSONException {
        List<HotelPromotion> hotelPromotionList = new ArrayList<HotelPromotion>();

        if (JsonUtils.hasValue(response, "promo")) {
            JSONArray hotelPromotionArray = response.getJSONArray("promo");

            if (hotelPromotionArray != null && hotelPromotionArray.length() > 0) {

                // Entries are parsed in array order, so the list keeps the server's ordering.
                for (int index = 0; index < hotelPromotionArray.length(); index++) {
                    HotelPromotion promotion = parsePromotion(hotelPromotionArray.getJSONObject
                            (index));
                    hotelPromotionList.add(promotion);
                }
            }
        } else {
            // A missing "promo" key yields null, while a present but empty array yields an empty
            // list, so callers can tell the two apart.
            hotelPromotionList = null;
        }

        return hotelPromotionList;
    }

    /**
     * Copies each known field only when JsonUtils reports a value for it, so absent keys leave the
     * object's own defaults untouched.
     */
    private HotelPromotion parsePromotion(JSONObject jsonPromotion) {
        HotelPromotion hotelPromotion = new HotelPromotion();
        if (JsonUtils.hasValue(jsonPromotion, "text")) {
            hotelPromotion.setText(JsonUtils.getString(jsonPromotion, "text"));
        }

        if (JsonUtils.hasValue(jsonPromotion, "startDate")) {
            hotelPromotion.setStartDate(JsonUtils.getLong(jsonPromotion, "startDate"));
        }

        if (JsonUtils.hasValue(jsonPromotion, "endDate")) {
            hotelPromotion.setEndDate(JsonUtils.getLong(jsonPromotion, "endDate"));
        }


        if (JsonUtils.hasValue(jsonPromotion, "qcPending")) {
            hotelPromotion.setQcPending(JsonUtils.getBoolean(jsonPromotion, "qcPending"));
        }

        if (JsonUtils.hasValue(jsonPromotion, "approved")) {
            hotelPromotion.setApproved(JsonUtils.getBoolean(jsonPromotion, "approved"));
        }


        if (JsonUtils.hasValue(jsonPromotion, "enabled")) {
            hotelPromotion.setEnabled(JsonUtils.getBoolean(jsonPromotion, "enabled"));
        }

        if (JsonUtils.hasValue(jsonPromotion, "discount")) {
            // "discount" is read as an integer; "startDate" and "endDate" above are read as longs.
            hotelPromotion.setDiscount(JsonUtils.getInteger(jsonPromotion, "discount"));
        }

        if (JsonUtils.hasValue(jsonPromotion, "type")) {
            hotelPromotion.setType(JsonUtils.getString(jsonPromotion, "type"));
        }

        Date promoStartDate = new Date(hotelPromotion.getStartDate());
        new StringBuilder("Start date :").append(DateUtils.formatDate(promoStartDate, "ddMMyyyy"));

        Date promoEndDate = new Date(hotelPromotion.getEndDate());
        new StringBuilder("End Out date :").append(DateUtils.formatDate(promoEndDate, "ddMMyyyy"));

        return hotelPromotion;
    }
}
