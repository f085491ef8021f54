/*
 * Posts a coupon code to the apply-coupon endpoint on the loader's background thread and hands
 * back the server's JSON reply. The request body combines a Params holder (fare, coupon code and
 * contact details) with the currency code of the shared CurrencyFormatter. A failure at any step
 * is logged and yields null rather than an exception.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.IFlightFare;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponApplyLoader extends AsyncTaskLoader<JSONObject> {

    public static final String TAG = CouponApplyLoader.class.getSimpleName();

    private Params request;

    public CouponApplyLoader(Context context, Params request) {
        super(context);
        this.request = request;
    }

    @Override
    public JSONObject loadInBackground() {
        return applyCoupon();
    }

    /**
     * Performs the request on the calling thread; any exception, including one from building the
     * URL or body, gives null.
     */
    public JSONObject applyCoupon() {
        JSONObject response = null;
        try {
            JSONObject body = buildRequestBody();
            String applyCouponUrl = FlightUrlBuilder.buildApplyCouponUrl();
            response = NetworkClient.getInstance().post(JSONObject.class, applyCouponUrl,
                    NetworkClient.MediaTypes.json, body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * A JSONException stops at the failing put, and the partly filled body is still returned and
     * sent.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            // providerId and fareKey both come from the fare, so Params needs a fare that has a
            // provider.
            body.put("providerId", this.request.getFare().getProvider().getId());
            body.put("type", "flight");
            body.put("userEmail", this.request.getEmail());
            body.put("mobile", this.request.getMobile());
            body.put("originalAmount", this.request.getFare().getTotalFare());
            body.put("couponCode", this.request.getCouponCode());
            body.put("fareKey", this.request.getFare().getKey());
            // The currency comes from the shared formatter, not from Params.
            body.put("currency", CurrencyFormatter.getInstance().getCurrencyCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Inputs for one apply request, set once through the constructor.
     */
    public static final class Params {

        private IFlightFare fare;

        private String couponCode;
        private String mobile;
        private String email;

        public Params(IFlightFare fare, String couponCode, String mobile, String email) {
            this.fare = fare;
            this.couponCode = couponCode;
            this.mobile = mobile;
            this.email = email;
        }

        public IFlightFare getFare() {
            return fare;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }
    }

}
