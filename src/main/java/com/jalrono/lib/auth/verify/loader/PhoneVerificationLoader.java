/*
 * Requests an OTP for a UserPhone by posting the prefix, the number and an encoded token to the
 * send-OTP URL, with the token time also sent as a deviceTime header. The token is
 * prefix~number~clientId~deviceId~deviceTime, encoded by EmailValidator. A reply with an "errors"
 * object becomes an AuthError. Any other parseable reply becomes a VerifyStatus marked verified.
 * An I/O failure, an empty body or malformed JSON gives null.
 */
package com.jalrono.lib.auth.verify.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.model.VerifyStatus;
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
 * Requests an OTP for the given phone number.
 */
public final class PhoneVerificationLoader extends AsyncTaskLoader {

    private UserPhone userPhone;

    public PhoneVerificationLoader(Context context, UserPhone userPhone) {
        super(context);
        this.userPhone = userPhone;
    }

    @Override
    public Object loadInBackground() {
        return fetch();
    }

    public AuthResult fetch() {
        String url = AuthUrls.sendOtpUrl();
        long deviceTime = System.currentTimeMillis();

        // A null or empty prefix falls back to "+91", so an empty prefix with number 12345 gives a
        // token string starting "+91~12345~".
        String prefix = StringUtils.isNotEmpty(userPhone.getPrefix()) ? userPhone.getPrefix() : "+91";
        String data = prefix + "~" + userPhone.getPhoneNumber()
                + "~" + CacheManager.getInstance().getClientId()
                + "~" + EmailValidator.getDeviceId(getContext())
                + "~" + deviceTime;
        String encodedToken = EmailValidator.encodeToken(data);

        RequestBody formBody = new FormEncodingBuilder()
                .add("prefix", prefix)
                .add("phNo", userPhone.getPhoneNumber())
                .add("token", encodedToken)
                .build();

        // Only deviceTime is sent as a header here; the device id appears only inside the token.
        Request request = CacheManager.getInstance().newRequestBuilder(url)
                .addHeader("deviceTime", String.valueOf(deviceTime))
                .post(formBody)
                .build();
        Response response;
        AuthResult res = null;
        try {
            response =  CacheManager.getInstance().execute(request);
            // The body is passed on even when empty, because parseResponse itself returns null for
            // an empty string.
            String respons = response.body().string();
            res = parseResponse(respons);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    private AuthResult parseResponse(String jsonStr) {
        if (StringUtils.isNotEmpty(jsonStr)) {
            try {
                JSONObject rootObj = new JSONObject(jsonStr);
                if (JsonUtils.hasKey(rootObj, "errors")) {
                    JSONObject errorObj = rootObj.getJSONObject("errors");
                    return new AuthError(errorObj.getInt("code"), errorObj.getString("message"));
                } else {
                    // Success is inferred from the absence of "errors"; no other field of the
                    // reply is read.
                    VerifyStatus verifyStatus = new VerifyStatus();
                    verifyStatus.setVerified(true);

                    return verifyStatus;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
