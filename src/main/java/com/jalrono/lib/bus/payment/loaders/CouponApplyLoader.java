/*
 * Applies a coupon on a loader background thread. The request is serialized to JSON, POSTed
 * through the shared CacheManager to the apply-coupon URL, and the reply is turned into an
 * AuthResult. That result is either an AuthError built from an "errors" object or a PaymentMessage
 * holding the "msg" of a "data" object. A transport or parse failure, an empty reply, or a reply
 * with neither key gives null instead of an exception.
 */
package com.jalrono.lib.bus.payment.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.payment.entity.CouponRequest;
import com.jalrono.lib.bus.payment.entity.PaymentMessage;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponApplyLoader extends AsyncTaskLoader<AuthResult> {

    public static final String TAG = CouponApplyLoader.class.getSimpleName();

    private CouponRequest couponRequest;

    public CouponApplyLoader(Context context, CouponRequest couponRequest) {
        super(context);
        this.couponRequest = couponRequest;
    }

    @Override
    public AuthResult loadInBackground() {
        return loadResult();
    }

    /**
     * Public, so the same call can run outside the loader, but it blocks on the network and must
     * stay off the main thread. An IOException is printed and turns into null.
     */
    public AuthResult loadResult() {
        try {
            JSONObject jsonObject = couponRequest.toJson();
            String response = CacheManager.getInstance().request(String.class, BusUrls.applyCouponUrl(), CacheManager.HttpMethod.POST, jsonObject.toString());
            return parseResult(response);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private AuthResult parseResult(String message) {
        if (!StringUtils.isNotEmpty(message)) {
            return null;
        }

        try {
            JSONObject responseObject = new JSONObject(message);

            // check if error exists
            if (JsonUtils.hasKey(responseObject, "errors")) {
                JSONObject errorObj = JsonUtils.getJsonObject(responseObject, "errors");
                return new AuthError(
                        JsonUtils.getInteger(errorObj, "code"),
                        JsonUtils.getString(errorObj, "message")
                );
            }

            // check if data exists
            if (JsonUtils.hasKey(responseObject, "data")) {
                JSONObject data = JsonUtils.getJsonObject(responseObject, "data");
                PaymentMessage paymentMessage = new PaymentMessage();
                paymentMessage.setMessage(JsonUtils.getString(data, "msg"));
                return paymentMessage;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
