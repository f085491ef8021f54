/*
 * Fetches a provider's payment methods using the stored access token for that provider, and
 * returns them as an AuthResult. That is an AuthError when the server reports errors, and
 * otherwise a PaymentOptions holding the lastUsed value as its token plus the parsed methods.
 * loadPaymentMethods sends an authorized GET and parsePaymentMethods maps the JSON. A null result
 * covers no token, an empty body, a caught exception, or an empty methods list.
 */
package com.jalrono.cabslib.booking.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.cabslib.booking.models.PaymentOptions;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodsLoader extends AsyncTaskLoader<AuthResult> {

    public static final String TAG = PaymentMethodsLoader.class.getSimpleName();

    private int providerId;

    public PaymentMethodsLoader(final Context context, final int providerId) {
        super(context);
        this.providerId = providerId;
    }

    @Override
    public AuthResult loadInBackground() {
        return loadPaymentMethods();
    }

    public AuthResult loadPaymentMethods() {
        String url = CabUrls.getPaymentMethodsUrl(providerId);
        Request request;
        try {
            JSONObject data = new JSONObject();
            AccessToken at = AuthTokenManager.getInstance(getContext()).getAccessToken(providerId);
            // If no token is stored for this provider, no request is sent and the loader returns
            // null.
            if (at != null) {
                data.put("accessToken", at.getAccessTokenValue());

                // The token goes in a pAccessToken header on a plain GET built with the shared
                // CacheManager's request builder.
                request = CacheManager.getInstance().newRequest(url)
                        .addHeader("pAccessToken", at.getAccessTokenValue())
                        .get().build();

                String result = CacheManager.getInstance().get(String.class, request, 1);

                if (StringUtils.isNotEmpty(result)) {
                    return parsePaymentMethods(result);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Malformed JSON, an "errors" object without code or message, or a missing "data" or
     * "paymentMethods" key each throw JSONException, which is logged and gives null.
     */
    private AuthResult parsePaymentMethods(final String result) {
        try {
            JSONObject data = new JSONObject(result);
            // Errors take priority: when an "errors" key is present, the data part is never read.
            if (JsonUtils.hasKey(data, "errors")) {
                JSONObject json = data.getJSONObject("errors");
                int code = json.getInt("code");
                String message = json.getString("message");
                return new AuthError(code, message);
            } else {
                JSONObject jData = data.getJSONObject("data");
                PaymentOptions paymentOptions = new PaymentOptions();
                if (JsonUtils.hasKey(jData, "lastUsed")) {
                    paymentOptions.setToken(jData.getString("lastUsed"));
                }
                JSONArray jMethods = jData.getJSONArray("paymentMethods");
                // An empty methods array yields null rather than options with an empty list. So
                // {"data":{"lastUsed":"t","paymentMethods":[]}} returns null, and the lastUsed
                // token is dropped.
                if (jMethods != null && jMethods.length() > 0) {
                    List<PaymentMethod> list = new ArrayList<>();
                    for (int i = 0; i < jMethods.length(); i++) {
                        JSONObject jMethod = jMethods.getJSONObject(i);
                        // Every field of a method is optional: an absent key just leaves that
                        // setter uncalled, and the method is still added to the list.
                        PaymentMethod pm = new PaymentMethod();
                        if (JsonUtils.hasKey(jMethod, "paymentMethodId")) {
                            pm.setPaymentMethodId(jMethod.getString("paymentMethodId"));
                        }
                        if (JsonUtils.hasKey(jMethod, "type")) {
                            pm.setType(jMethod.getString("type"));
                        }
                        if (JsonUtils.hasKey(jMethod, "description")) {
                            pm.setDescription(jMethod.getString("description"));
                        }
                        if (JsonUtils.hasKey(jMethod, "name")) {
                            pm.setName(jMethod.getString("name"));
                        }
                        if (JsonUtils.hasKey(jMethod, "icon")) {
                            pm.setIconUrl(jMethod.getString("icon"));
                        }
                        list.add(pm);
                    }
                    paymentOptions.setPaymentMethods(list);
                    return paymentOptions;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
