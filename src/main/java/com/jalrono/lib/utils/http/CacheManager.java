package com.jalrono.lib.utils.http;

import android.content.Context;

import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * The app's shared HTTP session: set up once at start with the app's source, api key and the signed-in
 * user's token, which every request then carries (see {@link HttpClient}).
 */
public class CacheManager extends HttpClient {

    public static final class MediaTypes {
        public static final com.squareup.okhttp.MediaType JSON = HttpClient.MediaTypes.JSON;
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public enum RequestMethod {
        GET, POST, PUT, DELETE
    }

    /** DEFAULT sends a GET, or a POST when there is a body. */
    public enum CacheMode {
        DEFAULT
    }

    public enum CachePolicy {
        DEFAULT
    }

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param attributionTarget the build's attribution partner, or null
     * @param fbLoginParam      the Facebook login parameter of the social layer
     * @param apiSecret         the key the server expects from this app
     * @param authToken         the signed-in user's token, or null
     */
    public static void init(Context context, String attributionTarget, String fbLoginParam, String apiSecret, String authToken) {
        clientId = context.getPackageName();
        apiKey = apiSecret;
        HttpClient.authToken = authToken;
    }

    public void setAuthToken(String token) {
        authToken = token;
    }

    public String getClientId() {
        return clientId;
    }

    public String getIxiSource() {
        return getIxiSrc();
    }

    public String getConfig() {
        return getIxiSrc();
    }

    public String getCache() {
        return getIxiSrc();
    }

    public String getHttpClient() {
        return getIxiSrc();
    }

    public Request.Builder requestBuilder(String url) {
        return newRequestBuilder(url);
    }

    public Request.Builder getRequestBuilder(String url) {
        return newRequestBuilder(url);
    }

    public Request.Builder request(String url) {
        return newRequestBuilder(url);
    }

    public <T> T request(Class<T> type, String url) throws IOException {
        return fetch(type, url);
    }

    public <T> T doGet(Class<T> type, String url) throws IOException {
        return fetch(type, url);
    }

    public <T> T fetch(Class<T> type, String url, Enum<?> method, String body, int... flags) throws IOException {
        return request(type, url, method, body);
    }

    public <T> T get(Class<T> type, String url, Enum<?> method, String body, int... flags) throws IOException {
        return request(type, url, method, body);
    }

    public <T> T sendRequest(Class<T> type, String url, Enum<?> method, String body) throws IOException {
        return request(type, url, method, body);
    }
}
