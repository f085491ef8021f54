/*
 * Runs a sign-in with an external account provider inside a Service. initiateAuth broadcasts a
 * request for user info, and the static AuthTokenReceiver handles the reply by restarting this
 * service with either AUTH_TOKEN_RECEIVED, carrying a LoginRequest, or AUTH_ERROR. For a token,
 * JalronoLoginTask posts it to the login URL in the background and reports on the main thread to
 * the Callbacks set by a bound client. A complete LoginResult is saved through IxiAuth and
 * reported as success; a reply with only user data becomes an MmxResponse passed to onAuthError.
 */
package com.jalrono.lib.auth.login.mmx;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service class to handle micromax auth related requests and responses
 */
public class MmxAuthService extends Service {

    public static final String TAG = MmxAuthService.class.getSimpleName();

    /**
     * Set by a bound client and read both by onStartCommand and by the task's onPostExecute;
     * results arriving while it is null are dropped.
     */
    private Callbacks callbacks;

    /**
     * Hands bound clients the running instance so they can call setCallbacks and initiateAuth on
     * it.
     */
    public class ServiceBinder extends Binder {
        public MmxAuthService getService() {
            return MmxAuthService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, but every binder returns the same service instance.
        return new ServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start is dispatched on its action; intents with any other action do nothing but
        // still return the same start mode.
        if (Action.AUTH_TOKEN_RECEIVED.equals(intent.getAction())) {
            new JalronoLoginTask((LoginRequest) intent.getSerializableExtra(Key.KEY_LOGIN_REQUEST)).execute();
        } else if (Action.AUTH_ERROR.equals(intent.getAction())) {
            if (callbacks != null) {
                callbacks.onAuthError(null);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start requests are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * The extras name a client id, an account and the broadcast action the provider should reply
     * to, which is where AuthTokenReceiver picks up the answer.
     */
    public void initiateAuth() {

        Intent intent = new Intent();
        intent.setAction("com.micromax.sso.intent.getUserInfo");
        intent.putExtra("CLIENT_ID", "YOUR_MMX_CLIENT_ID");
        intent.putExtra("ACCOUNT", "micromax");
        intent.putExtra("APP_INCOMING_BROADCAST_RECEIVER", "com.jalrono.cabs.RECEIVE_MMX_AUTH_TOKEN");
        MmxAuthService.this.sendBroadcast(intent);

    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Static so the system can create the receiver without an outer service instance; it forwards
     * every reply back into the service as a start command.
     */
    public static class AuthTokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String status = intent.getExtras().getString("STATUS", null);
            String code = intent.getExtras().getString("CODE");

            // Example: a missing STATUS or CODE, or any status other than "success", becomes
            // AUTH_ERROR; only "success" with a non-empty code continues the login.
            if (StringUtils.isEmpty(status) || StringUtils.isEmpty(code)) {

                Intent serviceIntent = new Intent(context, MmxAuthService.class);
                serviceIntent.setAction(Action.AUTH_ERROR);
                context.startService(serviceIntent);

            } else {
                if (status.equals("success")) {

                    Intent serviceIntent = new Intent(context, MmxAuthService.class);
                    serviceIntent.setAction(Action.AUTH_TOKEN_RECEIVED);
                    // The received code becomes the token of a social LoginRequest, with null as
                    // the second argument.
                    serviceIntent.putExtra(Key.KEY_LOGIN_REQUEST, LoginRequest.buildSocial(code, null, IxiAuth.GrantType.MICROMAX));
                    context.startService(serviceIntent);

                } else {

                    Intent serviceIntent = new Intent(context, MmxAuthService.class);
                    serviceIntent.setAction(Action.AUTH_ERROR);
                    context.startService(serviceIntent);

                }
            }
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs on the main thread, where the
     * callbacks are invoked.
     */
    private class JalronoLoginTask extends AsyncTask<Void, Void, AuthResult> {

        private LoginRequest loginRequest;

        public JalronoLoginTask(LoginRequest loginRequest) {
            this.loginRequest = loginRequest;
        }

        @Override
        protected AuthResult doInBackground(Void... params) {

            String url = AuthUrls.loginUrl();

            String accesToken = loginRequest.getToken();

            RequestBody formBody = new FormEncodingBuilder()
                    .add("token", accesToken)
                    .add("grant_type", loginRequest.getGrantType().getGrantValue())
                    .build();

            Request request = HttpClient.getInstance().newRequestBuilder(url).post(formBody).build();
            try {
                Response response = HttpClient.getInstance().execute(request, new int[]{0});
                String result = response.body().string();
                if (StringUtils.isNotEmpty(result)) {

                    // Parse the data
                    AuthResult authResponse = AuthResponseParser.parse(result);
                    // A result counts as a full login only when it is a LoginResult with a
                    // non-empty access token, non-null info and a non-empty uid; anything else
                    // falls through to the raw JSON below.
                    if (authResponse instanceof LoginResult && StringUtils.isNotEmpty(((LoginResult) authResponse).getAccessToken()) && ((LoginResult) authResponse).getInfo() != null && StringUtils.isNotEmpty(((LoginResult) authResponse).getUid())) {
                        return authResponse;
                    } else {

                        // Otherwise read the user details from the response data

                        try {
                            // The raw body is parsed again to pull out user details that the auth
                            // parser did not turn into a login.
                            JSONObject jsonObject = new JSONObject(result);
                            if (JsonUtils.has(jsonObject, "data")) {

                                JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
                                // Without a data object holding contactNumber, the task falls
                                // through to return null.
                                if (JsonUtils.has(data, "contactNumber")) {

                                    JSONObject contactObject = JsonUtils.getJsonObject(data, "contactNumber");
                                    JSONObject adObject = JsonUtils.getJsonObject(data, "ad");


                                    UserPhone userPhone = null;
                                    // The phone is built only when prefix, countryCode and number
                                    // are all present; otherwise the MmxResponse still carries the
                                    // names and token with a null phone.
                                    if (JsonUtils.has(contactObject, "prefix")
                                            && JsonUtils.has(adObject, "countryCode")
                                            && JsonUtils.has(contactObject, "number")) {
                                        userPhone = new UserPhone(JsonUtils.getString(contactObject, "prefix"),
                                                JsonUtils.getString(adObject, "countryCode"),
                                                JsonUtils.getString(contactObject, "number"));

                                    }

                                    return new MmxResponse(JsonUtils.getString(data, "fn"), JsonUtils.getString(data, "ln"),
                                            JsonUtils.getString(data, "token"), userPhone);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached when the JSON lacks the expected data or cannot be parsed, so
                        // the host gets onAuthError(null).
                        return null;

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(AuthResult authResponse) {

            // Null covers empty bodies, IO failures and unusable JSON alike.
            if (authResponse == null) {
                if (callbacks != null) {
                    callbacks.onAuthError(null);
                }
            } else if (authResponse instanceof AuthError) {
                // Nothing is done for an auth error

            } else if (authResponse instanceof LoginResult) {
                // The login is saved before the host hears of it.
                IxiAuth.getInstance().saveLoginResult((LoginResult) authResponse);
                if (callbacks != null) {
                    callbacks.onAuthSuccess((LoginResult) authResponse);
                }
            } else if (authResponse instanceof MmxResponse) {
                if (callbacks != null) {
                    // A non-null MmxResponse passed to onAuthError lets the host tell partial user
                    // data apart from a plain failure, which passes null.
                    callbacks.onAuthError((MmxResponse) authResponse);
                }
            }
        }
    }

    /**
     * onAuthError receives null when no usable reply arrived, or an MmxResponse carrying the user
     * details found in the reply.
     */
    public interface Callbacks {

        void onAuthError(MmxResponse mmxResponse);

        void onAuthSuccess(LoginResult authSuccess);
    }

    /**
     * Actions used only between AuthTokenReceiver and onStartCommand.
     */
    public static class Action {
        public static final String AUTH_TOKEN_RECEIVED = "AUTH_TOKEN_RECEIVED";
        public static final String AUTH_ERROR = "AUTH_ERROR";
    }

    /**
     * Extra key for the Serializable LoginRequest sent with AUTH_TOKEN_RECEIVED.
     */
    public static class Key {
        public static final String KEY_LOGIN_REQUEST = "KEY_LOGIN_REQUEST";
    }
}
