/*
 * Builds an authorization result from the extras of an Android Intent and exposes its status, auth
 * code, client id and redirect URI through getters. Instances come only from fromIntent. It
 * returns null when the intent, its extras or the AUTH_STATUS key is missing, or when reading the
 * extras throws.
 */
package amazonpay.silentpay;

import android.content.Intent;

public class AuthorizationResponse {
    public enum Status {
        GRANTED, DENIED
    };
    private Status status;
    private String authCode;
    private String clientId;
    private String redirectUri;

    private AuthorizationResponse(Status status, String authCode, String clientId, String redirectUri) {
        this.status = status;
        this.authCode = authCode;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    /**
     * If any exception occurs while reading, such as an AUTH_STATUS extra that is not a Status and
     * fails the cast, it is logged and recorded as a metric. The method then returns null rather
     * than a partly built object.
     */
    public static AuthorizationResponse fromIntent(Intent intent) {
        AuthorizationResponse authResponse = null;
        try {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("AUTH_STATUS")) {
                authResponse = new AuthorizationResponse((Status) intent.getExtras().getSerializable("AUTH_STATUS"),
                        intent.getExtras().getString("AUTH_CODE"),
                        intent.getExtras().getString("LWA_CLIENT_ID"),
                        intent.getExtras().getString("REDIRECT_URI"));
            }
        } catch (Exception ex) {
            LogUtils.error("AuthResponse", "Error while reading authorization result", ex);
            MetricsRecorder.record(Metrics.Event.AUTHORIZE_RESPONSE_PARSING_FAILED);
        }
        return authResponse;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "AuthorizationResponse{" +
                "status=" + status.name() +
                ", authCode='" + authCode + '\'' +
                ", clientId='" + clientId + '\'' +
                ", redirectUri='" + redirectUri + '\'' +
                '}';
    }
}
