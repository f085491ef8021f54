package com.jalrono.sdk.flight.base.common;

import android.content.Context;

import com.jalrono.lib.utils.http.HttpClient;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The flight SDK's HTTP client: the app's client (OkHttp 2) with the SDK's client id, api key,
 * source and the signed-in user's token on every request.
 */
public class NetworkClient extends HttpClient {

    public static final class MediaTypes {
        public static final com.squareup.okhttp.MediaType JSON = HttpClient.MediaTypes.JSON;
        public static final com.squareup.okhttp.MediaType json = JSON;
    }

    private static final NetworkClient INSTANCE = new NetworkClient();

    private String clientId;
    private String apiKey;
    private String ixiSource;
    private String accessToken;

    public static void init(Context context, String clientId, String apiKey, String source, String accessToken) {
        INSTANCE.clientId = clientId;
        INSTANCE.apiKey = apiKey;
        INSTANCE.ixiSource = source;
        INSTANCE.accessToken = accessToken;
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public String getClientId() {
        return clientId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getIxiSource() {
        return ixiSource;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Request.Builder url(String url) {
        return newRequestBuilder(url);
    }

    @Override
    public Response execute(Request request) throws IOException {
        return super.execute(withSdkHeaders(request));
    }

    public Response execute(Request request, long timeoutMillis, int flags) throws IOException {
        return executeWithTimeout(withSdkHeaders(request), timeoutMillis, flags);
    }

    public Response execute(String url) throws IOException {
        return execute(newRequestBuilder(url).build());
    }

    public <T> T send(Class<T> type, String url, com.squareup.okhttp.MediaType mediaType, String body) throws IOException {
        return post(type, url, mediaType, body);
    }

    public <T> T fetchWithMode(Class<T> type, String url, int... flags) throws IOException {
        return fetch(type, url, flags);
    }

    private Request withSdkHeaders(Request request) {
        Request.Builder builder = request.newBuilder();
        if (clientId != null && request.header("clientId") == null) {
            builder.header("clientId", clientId);
        }
        if (apiKey != null && request.header("apikey") == null) {
            builder.header("apikey", apiKey);
        }
        if (ixiSource != null && request.header("ixiSrc") == null) {
            builder.header("ixiSrc", ixiSource);
        }
        if (accessToken != null && request.header("Authorization") == null) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        return builder.build();
    }
}
