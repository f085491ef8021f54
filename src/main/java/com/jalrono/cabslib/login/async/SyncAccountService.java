/*
 * Background service that pushes stored provider credentials to the server. Each incoming intent
 * carries a list of provider ids under "KEY_PROVIDER_ID_LIST". For every id that has a stored
 * AccessToken, syncAccessToken posts the token's fields as JSON to the credentials URL with an
 * rqId header. Only a reply whose data.status is "success" marks the token synched and saves it
 * back through AuthTokenManager. As an IntentService, it handles intents one at a time on a worker
 * thread, so the blocking network calls stay off the main thread.
 */
package com.jalrono.cabslib.login.async;

import android.app.IntentService;
import android.content.Intent;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAccountService extends IntentService {

    public static final String TAG = SyncAccountService.class.getSimpleName();
    /**
     * Overwritten from each intent before use, so it carries no state from one intent to the next.
     */
    List<Integer> providerIds;

    public SyncAccountService() {
        super("SyncAccountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        providerIds = intent.getIntegerArrayListExtra("KEY_PROVIDER_ID_LIST");
        // A missing or empty list does no work, and ids without a stored token are skipped.
        if (providerIds != null && !providerIds.isEmpty()) {
            for (int providerId : providerIds) {
                AccessToken accessToken = AuthTokenManager.getInstance(this).getAccessToken(providerId);
                if (accessToken != null) {
                    syncAccessToken(accessToken);
                }
            }
        }
        intent.getBooleanExtra("KEY_BROADCAST", false);

    }

    /**
     * Returns true only for a JSON object whose "data" object has a "status" equal to "success" in
     * any letter case. Text that fails to parse yields false.
     */
    private boolean isSuccessResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            if (JsonUtils.hasKey(res,"data")
                    && JsonUtils.getString(JsonUtils.getJsonObject(res,"data"),"status").equalsIgnoreCase("success")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void syncAccessToken(AccessToken accessToken) {
        // One timestamp is used both in the body and as the last request-id segment, so the two
        // always agree.
        String requestTime = String.valueOf(System.currentTimeMillis());
        StringBuilder rqId = new StringBuilder();
        JSONObject data = new JSONObject();
        // Each value that is present is appended to rqId, followed by "~", in the same order it is
        // added to the body. Empty strings are left out, providerId is always included, and
        // expireTime is included only when it is positive.
        try {
            if (StringUtils.isNotEmpty(accessToken.getEmail())) {
                rqId.append(accessToken.getEmail()).append("~");
                data.put("email", accessToken.getEmail());
            }
            if (StringUtils.isNotEmpty(accessToken.getUserReferenceId())) {
                rqId.append(accessToken.getUserReferenceId()).append("~");
                data.put("uId", accessToken.getUserReferenceId());
            }
            if (StringUtils.isNotEmpty(accessToken.getPhone())) {
                rqId.append(accessToken.getPhone()).append("~");
                data.put("mobile", accessToken.getPhone());
            }
            if (StringUtils.isNotEmpty(accessToken.getUserReferenceId())) {
                rqId.append(accessToken.getUserReferenceId()).append("~");
                data.put("rfCode", accessToken.getUserReferenceId());
            }
            if (StringUtils.isNotEmpty(accessToken.getName())) {
                rqId.append(accessToken.getName()).append("~");
                data.put("name", accessToken.getName());
            }

            rqId.append(accessToken.getProviderId()).append("~");
            data.put("pId", accessToken.getProviderId());

            if (StringUtils.isNotEmpty(accessToken.getAccessTokenValue())) {
                rqId.append(accessToken.getAccessTokenValue()).append("~");
                data.put("token", accessToken.getAccessTokenValue());
            }
            if (StringUtils.isNotEmpty(accessToken.getRefreshToken())) {
                rqId.append(accessToken.getRefreshToken()).append("~");
                data.put("rfToken", accessToken.getRefreshToken());
            }
            if (StringUtils.isNotEmpty(accessToken.getTokenType())) {
                rqId.append(accessToken.getTokenType()).append("~");
                data.put("tokenType", accessToken.getTokenType());
            }

            if (StringUtils.isNotEmpty(accessToken.getScope())) {
                rqId.append(accessToken.getScope()).append("~");
                data.put("scope", accessToken.getScope());
            }
            if (accessToken.getExpireTime() > 0) {
                rqId.append(accessToken.getExpireTime()).append("~");
                data.put("expiryTime", accessToken.getExpireTime());
            }

            rqId.append(requestTime);
            data.put("requestTime", requestTime);
            // For a token with only providerId 5 and value "abc", sent at time 1000, the string
            // encoded here is "5~abc~1000".
            String requestId = EmailValidator.encodeToken(rqId.toString());
            String url = CabUrls.getCredentialsUrl();
            Request.Builder builder = HttpClient.getInstance().newRequestBuilder(url);
            RequestBody body = RequestBody.create(HttpClient.MediaTypes.JSON, data.toString());
            builder.addHeader("rqId", requestId);
            builder.post(body);
            try {
                String response = HttpClient.getInstance().executeAs(String.class, builder.build());
                // On a failed or unrecognised reply the token is not saved, so its stored synched
                // flag is left as it was.
                if (StringUtils.isNotEmpty(response) && isSuccessResponse(response)) {
                    accessToken.setSynched(true);
                    AuthTokenManager.getInstance(getApplicationContext()).saveAccessToken(accessToken);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
