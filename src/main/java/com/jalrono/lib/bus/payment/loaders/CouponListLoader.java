/*
 * Loads the coupons available for a request on a loader background thread. The URL is built from
 * the CouponRequest, the body is fetched as a String through the shared CacheManager, and the
 * "data" array is mapped to Coupon objects. Failures are not propagated: an IOException or
 * JSONException ends the load with null. A caller therefore sees null both for a failed fetch and
 * for a reply without "data", and an empty list only when "data" is an empty array.
 */
package com.jalrono.lib.bus.payment.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.payment.entity.Coupon;
import com.jalrono.lib.bus.payment.entity.CouponRequest;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponListLoader extends AsyncTaskLoader<List<Coupon>> {

    private CouponRequest couponRequest;

    public CouponListLoader(Context context, CouponRequest couponRequest) {
        super(context);
        this.couponRequest = couponRequest;
    }

    @Override
    public List<Coupon> loadInBackground() {
        List<Coupon> coupons = loadCoupons();
        return coupons;
    }

    /**
     * An IOException returns null without printing, while a JSONException is printed first;
     * neither reaches the loader framework.
     */
    public List<Coupon> loadCoupons () {
        String url = BusUrls.couponsUrl(couponRequest);
        try {
            String couponsResponse = CacheManager.getInstance().fetch(String.class, url);
            return parseCoupons(couponsResponse);
        } catch (IOException e) {
             return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the response has no "data" key, and an empty list when "data" is an empty
     * array. A key missing from a coupon object leaves that Coupon field at its default instead
     * of failing.
     */
    private List<Coupon> parseCoupons (String message) throws JSONException {

        JSONObject responseObject = new JSONObject(message);

        // Left null unless "data" is present, which is what separates a missing key from an empty
        // array in the result.
        List<Coupon> coupons = null;

        // check if data exists
        if (JsonUtils.hasKey(responseObject, "data")) {
            coupons = new ArrayList<>();
            JSONArray couponsArray = JsonUtils.getJsonArray(responseObject, "data");

            // iterate JSON structure
            for (int i=0;i<couponsArray.length();i++) {
                // An element that is not a JSON object throws JSONException here, which discards
                // every coupon parsed so far and makes loadCoupons return null.
                JSONObject couponObject = couponsArray.getJSONObject(i);
                Coupon coupon = new Coupon();
                // Each key is tested before reading. For example, {"couponCode":"X","amount":50}
                // gives a Coupon with code X, amount 50.0, a null description and enabled false.
                if (JsonUtils.hasKey(couponObject, "couponCode")) {
                    coupon.setCouponCode(JsonUtils.getString(couponObject, "couponCode"));
                }
                if (JsonUtils.hasKey(couponObject, "description")) {
                    coupon.setDescription(JsonUtils.getString(couponObject, "description"));
                }
                if (JsonUtils.hasKey(couponObject, "enabled")) {
                    coupon.setEnabled(JsonUtils.getBoolean(couponObject, "enabled"));
                }
                if (JsonUtils.hasKey(couponObject, "amount")) {
                    coupon.setAmount(JsonUtils.getDouble(couponObject, "amount"));
                }
                if (JsonUtils.hasKey(couponObject, "errMsg")) {
                    coupon.setErrMsg(JsonUtils.getString(couponObject, "errMsg"));
                }
                if (JsonUtils.hasKey(couponObject, "campaignName")) {
                    coupon.setCampaignName(JsonUtils.getString(couponObject, "campaignName"));
                }
                if (JsonUtils.hasKey(couponObject, "couponType")) {
                    coupon.setCouponType(JsonUtils.getString(couponObject, "couponType"));
                }
                if (JsonUtils.hasKey(couponObject, "selected")) {
                    coupon.setSelected(JsonUtils.getBoolean(couponObject, "selected"));
                }
                if (JsonUtils.hasKey(couponObject, "tnc")) {
                    coupon.setTnc(JsonUtils.getString(couponObject, "tnc"));
                }
                // Coupons keep the order of the response array.
                coupons.add(coupon);
            }
        }

        return coupons;
    }

}
