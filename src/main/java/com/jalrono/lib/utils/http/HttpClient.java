package com.jalrono.lib.utils.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's HTTP client (OkHttp 2). Every request carries the app's source, client id, api key and,
 * once signed in, the bearer token; answers come back as String, JSONObject, JSONArray, InputStream
 * or the OkHttp Response. The int flags and boolean switches that callers hand in select cache
 * behaviour; requests always go to the network here.
 */
public class HttpClient {

    /** Body types for posts. */
    public static final class MediaTypes {
        public static final com.squareup.okhttp.MediaType JSON = com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");
    }

    public static final class MediaType {
        public static final com.squareup.okhttp.MediaType JSON = MediaTypes.JSON;
    }

    public static final class ContentType {
        public static final com.squareup.okhttp.MediaType JSON = MediaTypes.JSON;
    }

    public enum Method {
        GET, POST, PUT, DELETE
    }

    public enum RequestType {
        GET, POST, PUT, DELETE
    }

    public static final HttpClient instance = new HttpClient();

    static String ixiSrc = "iximatr";
    static String clientId;
    static String apiKey;
    static String authToken;
    private static OkHttpClient client;

    public static HttpClient getInstance() {
        return instance;
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(30, TimeUnit.SECONDS);
            client.setReadTimeout(60, TimeUnit.SECONDS);
            client.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(withSessionHeaders(chain.request()));
                }
            });
        }
        return client;
    }

    public static Request withSessionHeaders(Request request) {
        Request.Builder builder = request.newBuilder();
        if (ixiSrc != null && request.header("ixiSrc") == null) {
            builder.header("ixiSrc", ixiSrc);
        }
        if (clientId != null && request.header("clientId") == null) {
            builder.header("clientId", clientId);
        }
        if (apiKey != null && request.header("apikey") == null) {
            builder.header("apikey", apiKey);
        }
        if (authToken != null && request.header("Authorization") == null) {
            builder.header("Authorization", "Bearer " + authToken);
        }
        return builder.build();
    }

    public String getIxiSrc() {
        return ixiSrc;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Request.Builder newRequestBuilder(String url) {
        return new Request.Builder().url(url);
    }

    public Request.Builder newRequest(String url) {
        return newRequestBuilder(url);
    }

    public Response execute(Request request) throws IOException {
        return client().newCall(request).execute();
    }

    public Response execute(Request request, int... flags) throws IOException {
        return execute(request);
    }

    public Response executeWithTimeout(Request request, long timeoutMillis, int flags) throws IOException {
        OkHttpClient timed = client().clone();
        timed.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        return timed.newCall(request).execute();
    }

    /** Sends the request and reads the answer as {@code type}; an unreadable JSON answer is an IOException. */
    public <T> T fetch(Class<T> type, Request request, int... flags) throws IOException {
        return convert(type, execute(request));
    }

    public <T> T fetch(Class<T> type, String url, int... flags) throws IOException {
        return fetch(type, newRequestBuilder(url).build());
    }

    public <T> T fetch(Class<T> type, String url, boolean cacheable, int... flags) throws IOException {
        return fetch(type, url);
    }

    public <T> T get(Class<T> type, String url, int... flags) throws IOException {
        return fetch(type, url);
    }

    public <T> T get(Class<T> type, Request request, int... flags) throws IOException {
        return fetch(type, request);
    }

    public <T> T execute(Class<T> type, Request request, int... flags) throws IOException {
        return fetch(type, request);
    }

    public <T> T execute(Class<T> type, Request request, boolean cacheable) throws IOException {
        return fetch(type, request);
    }

    public <T> T execute(Class<T> type, String url, int... flags) throws IOException {
        return fetch(type, url);
    }

    public <T> T executeAs(Class<T> type, Request request) throws IOException {
        return fetch(type, request);
    }

    public <T> T executeGet(Class<T> type, String url) throws IOException {
        return fetch(type, url);
    }

    /** Sends {@code body} with the given method (GET, POST, PUT, DELETE; any other name posts a body). */
    public <T> T request(Class<T> type, String url, Enum<?> method, String body, int... flags) throws IOException {
        return fetch(type, buildRequest(url, method == null ? null : method.name(), body, MediaTypes.JSON));
    }

    public <T> T execute(Class<T> type, String url, Enum<?> method, String body, int... flags) throws IOException {
        return request(type, url, method, body);
    }

    public <T> T executeRequest(Class<T> type, String url, Enum<?> method, String body, boolean cacheable) throws IOException {
        return request(type, url, method, body);
    }

    public <T> T post(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body) throws IOException {
        return fetch(type, buildRequest(url, "POST", body, mediaType));
    }

    public <T> T post(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body, boolean cacheable) throws IOException {
        return post(type, url, mediaType, body);
    }

    public <T> T postAs(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body) throws IOException {
        return post(type, url, mediaType, body);
    }

    public <T> T executePost(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body) throws IOException {
        return post(type, url, mediaType, body);
    }

    public <T> T executeWithBody(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body, boolean cacheable) throws IOException {
        return post(type, url, mediaType, body);
    }

    public <T> T execute(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body, boolean cacheable) throws IOException {
        return post(type, url, mediaType, body);
    }

    Request buildRequest(String url, String method, String body, com.squareup.okhttp.MediaType mediaType) {
        Request.Builder builder = newRequestBuilder(url);
        if (method == null || !method.matches("GET|POST|PUT|DELETE")) {
            method = body == null ? "GET" : "POST";
        }
        if ("GET".equals(method)) {
            return builder.get().build();
        }
        RequestBody requestBody = RequestBody.create(mediaType, body == null ? "" : body);
        return builder.method(method, requestBody).build();
    }

    static <T> T convert(Class<T> type, Response response) throws IOException {
        if (type == Response.class) {
            return type.cast(response);
        }
        if (type == InputStream.class) {
            return type.cast(response.body().byteStream());
        }
        String body = response.body().string();
        try {
            if (type == JSONObject.class) {
                return type.cast(new JSONObject(body));
            }
            if (type == JSONArray.class) {
                return type.cast(new JSONArray(body));
            }
        } catch (JSONException e) {
            throw new IOException("Not JSON: " + response.request().urlString(), e);
        }
        return type.cast(body);
    }
}
