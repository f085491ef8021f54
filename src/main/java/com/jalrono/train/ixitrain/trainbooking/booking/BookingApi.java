package com.jalrono.train.ixitrain.trainbooking.booking;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Calls of the booking server: a body of {"data": ...} is read into the given type, one of
 * {"errors": {"code", "message"}} (or a call that fails) becomes a ResultException.
 */
public final class BookingApi {

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private BookingApi() {
    }

    public static String url(String path) {
        return NetworkUtils.getBaseUrl() + path;
    }

    public static <T> T get(String path, Type type) throws ResultException {
        return call(path, null, type);
    }

    public static <T> T post(String path, JSONObject body, Type type) throws ResultException {
        return call(path, body == null ? "{}" : body.toString(), type);
    }

    private static <T> T call(String path, String body, Type type) throws ResultException {
        JSONObject response;
        try {
            String url = path.startsWith("http") ? path : url(path);
            response = body == null ? HttpClient.getInstance().get(JSONObject.class, url)
                    : HttpClient.getInstance().post(JSONObject.class, url, HttpClient.ContentType.JSON, body);
        } catch (IOException e) {
            throw new ResultException(0, e.getMessage());
        }
        JSONObject errors = response.optJSONObject("errors");
        if (errors != null || !response.has("data")) {
            throw new ResultException(errors == null ? 0 : errors.optInt("code"),
                    errors == null ? "No answer" : errors.optString("message"));
        }
        try {
            return GSON.fromJson(response.get("data").toString(), type);
        } catch (JSONException e) {
            throw new ResultException(0, e.getMessage());
        }
    }
}
