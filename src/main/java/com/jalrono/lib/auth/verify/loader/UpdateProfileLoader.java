/*
 * Posts first name, last name, phone prefix, phone number and an optional email from an
 * UpdateProfileRequest to the user URL. A non-empty reply is parsed by AuthResponseParser. An I/O
 * failure or an empty body gives null.
 */
package com.jalrono.lib.auth.verify.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Updates the user's profile.
 */
public final class UpdateProfileLoader extends AsyncTaskLoader {

    private UpdateProfileRequest request;

    public UpdateProfileLoader(Context context, UpdateProfileRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public Object loadInBackground() {
        return fetch();
    }

    public AuthResult fetch() {
        String url = AuthUrls.userUrl();
        // request and its UserPhone are dereferenced without checks, so both must be non-null. The
        // prefix is sent as stored, with no "+91" fallback.
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder()
                .add("firstName", request.getFirstName())
                .add("lastName", request.getLastName())
                .add("prefix", request.getUserPhone().getPrefix())
                .add("phNo", request.getUserPhone().getPhoneNumber());

        // A null or empty email is left out of the form entirely.
        if (StringUtils.isNotEmpty(request.getEmail()))
            formBodyBuilder.add("email", request.getEmail());

        RequestBody formBody = formBodyBuilder.build();

        Request requestObj = CacheManager.getInstance().newRequestBuilder(url)
                .post(formBody)
                .build();
        Response response;
        try {
            response =  CacheManager.getInstance().execute(requestObj);
            String responseStr = response.body().string();
            if(StringUtils.isNotEmpty(responseStr)) {
                return AuthResponseParser.parse(responseStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }



}
