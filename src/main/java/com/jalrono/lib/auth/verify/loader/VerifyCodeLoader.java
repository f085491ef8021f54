/*
 * Verifies an OTP, with the request's Mode choosing both the endpoint and the form. Sign-up
 * verification sends only the OTP. The two mobile-update modes send the phone plus the OTP. The
 * two forgot-password modes send a Base64 token of email~otp~password. A reply with an "errors"
 * object becomes an AuthError; any other parseable reply goes to AuthResponseParser. An I/O
 * failure, an empty body or malformed JSON gives null.
 */
package com.jalrono.lib.auth.verify.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;
import android.util.Base64;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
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
 * Verifies an OTP for sign up, mobile update or forgot password.
 */
public final class VerifyCodeLoader extends AsyncTaskLoader {

    private VerifyRequest request;

    public VerifyCodeLoader(Context context, VerifyRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public Object loadInBackground() {
        return fetch();
    }

    public AuthResult fetch() {
        // Stays empty when the mode matches no branch, for example a null mode. In that case an
        // empty form is posted to "".
        String url = "";

        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        if (VerifyRequest.Mode.VERIFY_MOBILE_SIGN_UP == request.getMode()) {
            url = AuthUrls.signupVerifyOtpUrl();
            formBodyBuilder.add("otp", request.getOtp());
        } else if (VerifyRequest.Mode.UPDATE_MOBILE == request.getMode() || VerifyRequest.Mode.UPDATE_MOBILE_SIGN_UP == request.getMode()) {
            url = AuthUrls.verifyOtpUrl();

            // The phone is optional here; without it only the OTP is sent.
            if (null != request.getUserPhone()) {
                formBodyBuilder.add("prefix", StringUtils.isNotEmpty(request.getUserPhone().getPrefix()) ? request.getUserPhone().getPrefix(): "+91");
                formBodyBuilder.add("phNo", request.getUserPhone().getPhoneNumber());
            }
            formBodyBuilder.add("otp", request.getOtp());
        } else if (VerifyRequest.Mode.FORGOT_PASSWORD_EMAIL == request.getMode() || VerifyRequest.Mode.FORGOT_PASSWORD_MOBILE == request.getMode()) {
            url = AuthUrls.forgotPasswordUrl();

            // Both forgot-password modes read getEmail. For email a@b, otp 1234 and password pw
            // the joined string is "a@b~1234~pw". Base64.DEFAULT adds line breaks to the encoded
            // text.
            String data = request.getEmail() + "~" + request.getOtp() + "~" + request.getPassword();
            String encodedToken = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
            formBodyBuilder.add("token", encodedToken);
        }

        RequestBody formBody = formBodyBuilder.build();
        Request requestObj = CacheManager.getInstance().newRequestBuilder(url)
                .post(formBody)
                .build();

        Response response;
        try {
            response = CacheManager.getInstance().execute(requestObj);
            String respStr = response.body().string();
            if(StringUtils.isNotEmpty(respStr)) {
                return parseResponse(respStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The "errors" check comes first; otherwise the raw string is reparsed by AuthResponseParser.
     * A missing "code" or "message" throws JSONException, which yields null.
     */
    private AuthResult parseResponse(String jsonStr) {
        AuthResult result = null;
        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            if (JsonUtils.hasKey(rootObj, "errors")) {
                JSONObject errorObj = rootObj.getJSONObject("errors");
                AuthError error = new AuthError(errorObj.getInt("code"), errorObj.getString("message"));
                result = error;
            } else {
                result = AuthResponseParser.parse(jsonStr);
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
