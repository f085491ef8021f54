package com.jalrono.lib.components.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrono.lib.components.framework.ResultException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

import core.Resource;
import kotlin.jvm.functions.Function1;

/** Reads a fetched body of {"data": ...} into the given type, or {"errors": {code, message}} into the error. */
public class GenericGsonTransform<T> {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public Function1<Resource<String, ResultException>, Resource<T, ResultException>> forType(Type type) {
        return fetched -> {
            if (fetched.hasError()) {
                return Resource.failure(fetched.error);
            }
            try {
                JSONObject body = new JSONObject(fetched.data);
                JSONObject errors = body.optJSONObject("errors");
                if (errors != null || !body.has("data")) {
                    return Resource.failure(new ResultException(errors == null ? 0 : errors.optInt("code"),
                            errors == null ? "No answer" : errors.optString("message")));
                }
                return Resource.success(GSON.fromJson(body.get("data").toString(), type));
            } catch (JSONException e) {
                return Resource.failure(new ResultException(0, e.getMessage()));
            }
        };
    }
}
