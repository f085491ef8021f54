/*
 * Fetches the cashback coupons for a fare and turns each element of the reply's data array into a
 * Coupon. The query URL is built from a Params holder, and the request runs on the loader's
 * background thread. Failures are logged and never thrown, so callers always receive a list, which
 * may be empty.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.lib.bus.payment.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListLoader extends AsyncTaskLoader<List<Coupon>> {

    public static final String TAG = CouponListLoader.class.getSimpleName();

    private Params params;

    public CouponListLoader(Context context, Params params) {
        super(context);
        this.params = params;
    }

    @Override
    public List<Coupon> loadInBackground() {
        return fetchCoupons();
    }

    /**
     * Returns an empty list when the URL cannot be built, the request fails or data is absent; an
     * exception partway through the array keeps the coupons already added.
     */
    public List<Coupon> fetchCoupons() {
        String url = null;
        List<Coupon> coupons = new ArrayList<>();
        try {
            // All six Params values, including the coupon code, go into the query URL.
            url = FlightUrlBuilder.buildCashbackCouponsUrl(this.params.getProviderId(), this.params.getPassengerCount(),
                    this.params.getFareKey(), this.params.getTotalAmount(), this.params.getCurrency(),
                    this.params.getCouponCode());

            // If get returns null, the toString() call throws a NullPointerException, which the
            // catch below turns into an empty result.
            JSONObject response = NetworkClient.getInstance().get(JSONObject.class, url);
            String resString = response.toString();
            if (JsonUtils.hasValue(response, "data")) {
                JSONArray jArray = JsonUtils.optJSONArray(response, "data");
                // Builds one Coupon per array element, in the server's order.
                for (int i = 0; i < jArray.length(); i++) {
                    // getJSONObject throws when an element is not an object, which ends the loop
                    // and keeps the coupons built so far.
                    JSONObject jItem = jArray.getJSONObject(i);
                    Coupon item = new Coupon();
                    // Each field is set only when present, so absent keys keep Coupon's defaults.
                    if (JsonUtils.hasValue(jItem, "couponCode")) {
                        item.setCouponCode(JsonUtils.optString(jItem, "couponCode"));
                    }
                    if (JsonUtils.hasValue(jItem, "description")) {
                        item.setDescription(JsonUtils.optString(jItem, "description"));
                    }
                    if (JsonUtils.hasValue(jItem, "enabled")) {
                        item.setEnabled(JsonUtils.optBoolean(jItem, "enabled"));

                    }
                    if (JsonUtils.hasValue(jItem, "amount")) {
                        item.setAmount(JsonUtils.optDouble(jItem, "amount"));
                    }
                    if (JsonUtils.hasValue(jItem, "errMsg")) {
                        item.setErrMsg(JsonUtils.optString(jItem, "errMsg"));
                    }
                    if (JsonUtils.hasValue(jItem, "campaignName")) {
                        item.setCampaignName(JsonUtils.optString(jItem, "campaignName"));

                    }
                    if (JsonUtils.hasValue(jItem, "couponType")) {
                        item.setCouponType(JsonUtils.optString(jItem, "couponType"));
                    }
                    if (JsonUtils.hasValue(jItem, "selected")) {
                        item.setSelected(JsonUtils.optBoolean(jItem, "selected"));
                    }
                    if (JsonUtils.hasValue(jItem, "tnc")) {
                        item.setTnc(JsonUtils.optString(jItem, "tnc"));
                    }

                    // A coupon is added even when none of the keys above were present.
                    coupons.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * Inputs for one coupon-list request, each passed unchanged to FlightUrlBuilder.
     */
    public static final class Params {

        private String providerId;
        private int passengerCount;
        private String fareKey;
        private double totalAmount;
        private String currency;
        private String couponCode;

        public Params(String providerId, int passengerCount, String fareKey, double totalAmount, String currency, String couponCode) {
            this.providerId = providerId;
            this.passengerCount = passengerCount;
            this.fareKey = fareKey;
            this.totalAmount = totalAmount;
            this.currency = currency;
            this.couponCode = couponCode;
        }

        public String getProviderId() {
            return providerId;
        }

        public int getPassengerCount() {
            return passengerCount;
        }

        public String getFareKey() {
            return fareKey;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCouponCode() {
            return couponCode;
        }
    }

}
