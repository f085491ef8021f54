package com.jalrono.lib.auth.signup.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.signup.model.SignUpRequest;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Registers a new account. Returns the parsed result: the session with a pending phone OTP, an
 * AuthError, or null on an empty body or IOException.
 */
public final class SignUpLoader extends AsyncTaskLoader {

    private SignUpRequest request;

    public SignUpLoader(Context context, SignUpRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public Object loadInBackground() {
        return fetch();
    }

    public AuthResult fetch() {
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder()
                .add("firstName", request.getFirstName())
                .add("lastName", request.getLastName())
                .add("email", request.getEmail())
                .add("password", request.getPassword());
        if (request.getUserPhone() != null && StringUtils.isNotEmpty(request.getUserPhone().getPhoneNumber())) {
            formBodyBuilder.add("prefix", StringUtils.isNotEmpty(request.getUserPhone().getPrefix()) ? request.getUserPhone().getPrefix() : "+91");
            formBodyBuilder.add("phNo", request.getUserPhone().getPhoneNumber());
        }
        if (StringUtils.isNotEmpty(request.getToken())) {
            formBodyBuilder.add("token", request.getToken());
        }

        Request requestObj = CacheManager.getInstance().newRequestBuilder(AuthUrls.signupUrl())
                .post(formBodyBuilder.build())
                .build();
        try {
            Response response = CacheManager.getInstance().execute(requestObj);
            String responseStr = response.body().string();
            if (StringUtils.isNotEmpty(responseStr)) {
                return AuthResponseParser.parse(responseStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
