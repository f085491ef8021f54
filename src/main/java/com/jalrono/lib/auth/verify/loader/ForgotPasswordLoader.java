/*
 * Sends a forgot-password request for one email address on the loader's background thread and
 * turns the JSON reply into an AuthResult. fetch joins the email, client id, device id and a
 * timestamp with "~", encodes the result through EmailValidator, and posts the email and token as
 * a form. The same timestamp and the device id also go into request headers. parseResponse returns
 * an AuthError when the reply has an "errors" object and a ForgotPasswordResponse otherwise. An
 * I/O failure, an empty body or malformed JSON ends in null.
 */
package com.jalrono.lib.auth.verify.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.verify.model.ForgotPasswordResponse;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the forgot password flow for an email address.
 */
public final class ForgotPasswordLoader extends AsyncTaskLoader {

    private String email;

    public ForgotPasswordLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    public Object loadInBackground() {
        return fetch();
    }

    public AuthResult fetch() {
        String url = AuthUrls.forgotPasswordV3Url();
        // Read once so that the token and the deviceTime header carry the same value.
        long deviceTime = System.currentTimeMillis();

        // Token is built from the email, client id, device id and device time
        String data = this.email + "~" + CacheManager.getInstance().getClientId()
                + "~" + EmailValidator.getDeviceId(getContext())
                + "~" + deviceTime;
        String encodedToken = EmailValidator.encodeToken(data);

        RequestBody formBody = new FormEncodingBuilder()
                .add("email", email)
                .add("token", encodedToken)
                .build();

        // The headers repeat the device id and the exact deviceTime that were folded into the
        // token.
        Request request = CacheManager.getInstance().newRequestBuilder(url)
                .addHeader("deviceId", EmailValidator.getDeviceId(getContext()))
                .addHeader("deviceTime", String.valueOf(deviceTime))
                .post(formBody)
                .build();
        Response response;
        try {
            response =  CacheManager.getInstance().execute(request);
            // The body is read into one string here, and everything after this works on that
            // string.
            String responseStr = response.body().string();
            // An empty body is not parsed and falls through to the null return.
            if(StringUtils.isNotEmpty(responseStr)) {
                return parseResponse(responseStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private AuthResult parseResponse(String jsonStr) {
        if (StringUtils.isNotEmpty(jsonStr)) {
            try {
                JSONObject rootObj = new JSONObject(jsonStr);
                // An "errors" key wins even if "data" is also present; a missing "code" or
                // "message" throws JSONException, which yields null.
                if (JsonUtils.hasKey(rootObj, "errors")) {
                    JSONObject errorObj = rootObj.getJSONObject("errors");
                    return new AuthError(errorObj.getInt("code"), errorObj.getString("message"));
                } else {
                    ForgotPasswordResponse forgotPasswordResponse = new ForgotPasswordResponse();
                    // The same string is parsed a second time; if "data" is missing, getJSONObject
                    // throws and the method returns null.
                    JSONObject json = new JSONObject(jsonStr);
                    JSONObject dataJson = json.getJSONObject("data");
                    // Both keys are optional and are checked independently, so a reply with only
                    // "channel" leaves attribute null.
                    if (JsonUtils.hasKey(dataJson, "attr")) {
                        forgotPasswordResponse.setAttribute(JsonUtils.getString(dataJson, "attr"));
                    } if (JsonUtils.hasKey(dataJson, "channel")) {
                        forgotPasswordResponse.setChannel(JsonUtils.getString(dataJson, "channel"));
                    }
                    return forgotPasswordResponse;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
