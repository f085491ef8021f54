/*
 * Provides one shared client that sends GET requests and form-encoded POST requests through
 * CacheManager and returns the response body as a string. Both POST methods turn the top-level
 * keys of a JSONObject into form fields. post adds a Referer header, while postWithHeaders sets
 * the request headers from a supplied map. Errors inside the try blocks yield null instead of an
 * exception.
 */
package com.jalrono.train.ixitrain.services;

import android.content.Context;

import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network client for HTTP get and form post requests.
 */
public final class NetworkClient {

    /**
     * The instance is created when the class loads. The null check in getInstance only recreates
     * it if this field has been cleared.
     */
    private static NetworkClient instance = new NetworkClient();

    public static NetworkClient getInstance() {
        return getInstance(null);
    }

    public static NetworkClient getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    private NetworkClient() {

    }

    /**
     * An IOException is swallowed without logging, so the caller only sees null.
     */
    public String get(String url) {
        String result = null;
        try {
            result = CacheManager.getInstance().fetch(String.class, url, 3);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Posts a request to a url.
     * @param url the url to post to.
     * @param referer the referrer.
     * @param params the params in JSON format.
     * @return the response as a string. Or NULL on any error.
     */
    public String post(String url, String referer, JSONObject params) {
        String result = null;
        try {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            // Only top-level keys are walked, and each value is read with getString. A
            // JSONException aborts the request, and the method returns null.
            Iterator<String> keysItr = params.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String value = params.getString(key);
                formBuilder.add(key, value);
            }

            RequestBody body = formBuilder.build();

            Request request = CacheManager.getInstance().newRequestBuilder(url)
                    .addHeader("Referer", referer).post(body).build();

            result = CacheManager.getInstance().fetch(String.class, request, 3);
        } catch (JSONException e) {
            result = null;
            e.printStackTrace();
        } catch (IOException e) {
        }
        return result;
    }

    public String postWithHeaders(String url, JSONObject params, Map<String, String> headerMap) {
        String result = null;

        //Set all Headers
        Headers headers = Headers.of(headerMap);
        try {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            Iterator<String> keysItr = params.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String value = params.getString(key);
                builder.add(key, value);
            }
            RequestBody formBody = builder.build();
            // Request.Builder.headers replaces every header already on the builder with the
            // supplied set.
            Request request = CacheManager.getInstance().newRequestBuilder(url).headers(headers)
                    .post(formBody).build();

            result = CacheManager.getInstance().fetch(String.class, request, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

}
