/*
 * Posts a phone prefix and number to the verify-call URL and hands any non-empty reply to
 * AuthResponseParser. The request carries no token and no device headers. An I/O failure or an
 * empty body returns null.
 */
package com.jalrono.lib.auth.verify.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Requests verification of the given phone number by call.
 */
public class SendOtpLoader extends AsyncTaskLoader {

    public static final String TAG = SendOtpLoader.class.getSimpleName();

    private UserPhone userPhone;
    private String channel;

    public SendOtpLoader(Context context, UserPhone userPhone, String channel) {
        super(context);
        this.userPhone = userPhone;
        this.channel = channel;
    }

    @Override
    public Object loadInBackground() {
        return fetch();
    }

    public AuthResult fetch() {
        String url = AuthUrls.verifyCallUrl();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // With a null userPhone, the form is still posted, but it is empty.
        if (userPhone != null) {
            // A null or empty prefix is sent as "+91".
            builder.add("prefix", StringUtils.isNotEmpty(userPhone.getPrefix()) ? userPhone.getPrefix() : "+91");
            builder.add("phNo", userPhone.getPhoneNumber());
        }

        RequestBody formBody = builder.build();
        Request request = CacheManager.getInstance()
                .newRequestBuilder(url)
                .post(formBody)
                .build();
        Response response;
        AuthResult res = null;
        try {
            response = CacheManager.getInstance().execute(request);
            String responseStr = response.body().string();
            if(StringUtils.isNotEmpty(responseStr)) {
                res = AuthResponseParser.parse(responseStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }


}
