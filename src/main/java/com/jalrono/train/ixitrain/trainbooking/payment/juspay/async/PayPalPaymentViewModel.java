/*
 * Sends PayPal callback parameters to the payment service in the background and reports the
 * resulting PaymentStatus through LiveData. startPayPalPayment builds a PayPalCallbackTask around
 * the current paymentStatus holder. The task turns the JSON reply into a status, with a
 * ResultException attached on failure, and posts it back.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.async;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import android.os.AsyncTask;

import com.jalrono.lib.utils.http.HttpClient;
import core.app.lib.util.json.JsonUtils;

import com.google.gson.Gson;
import com.jalrono.lib.components.framework.DefaultAPIException;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalPaymentViewModel extends ViewModel {

    /**
     * Created only by getPaymentStatus; until then it is null.
     */
    public MutableLiveData<PaymentStatus> paymentStatus;
    public PayPalCallbackTask paypalTask;

    public final void startPayPalPayment(HashMap<String, String> params) {
        // The holder is captured when the task is built, so getPaymentStatus must be called before
        // this for the result to be delivered.
        paypalTask = new PayPalCallbackTask(params, paymentStatus);
        paypalTask.execute();
    }

    public final MutableLiveData<PaymentStatus> getPaymentStatus() {
        if (paymentStatus == null) {
            paymentStatus = new MutableLiveData<>();
        }
        return paymentStatus;
    }

    public static final class PayPalCallbackTask extends AsyncTask<Void, Void, PaymentStatus> {

        public static final String TAG = PayPalCallbackTask.class.getSimpleName();
        public final HashMap<String, String> params;
        public final MutableLiveData<PaymentStatus> resultLiveData;

        public PayPalCallbackTask(final HashMap<String, String> params, MutableLiveData<PaymentStatus> resultLiveData) {
            super();
            this.params = params;
            this.resultLiveData = resultLiveData;
        }

        @Override
        public final PaymentStatus doInBackground(Void[] voids) {
            try {
                // With a base of "<base>" this gives "<base>/payments/v1/paypal/callback/ANDROID".
                String url = NetworkUtils.getBaseUrl() + "/payments/v1/paypal/callback/ANDROID";
                JSONObject rawBody = new JSONObject();
                // Every parameter becomes a string field of the body; for example {token=t1}
                // yields {"token":"t1"}.
                for (Map.Entry<String, String> kv : params.entrySet()) {
                    rawBody.put(kv.getKey(), kv.getValue());
                }
                JSONObject result = HttpClient.getInstance().executeWithBody(JSONObject.class, url, HttpClient.MediaTypes.JSON, rawBody.toString(), false);
                // "errors" is checked before "data", so a reply carrying both is treated as a
                // failure built from the error's code and message.
                if (JsonUtils.hasKey(result, "errors")) {
                    String string = TAG;
                    result.toString();

                    PaymentStatus paymentStatus = new PaymentStatus();
                    paymentStatus.setResultException(
                            new ResultException(
                                    result.getJSONObject("errors").getInt("code"),
                                    result.getJSONObject("errors").getString("message")
                            )
                    );
                    return paymentStatus;
                }
                if (JsonUtils.hasKey(result, "data")) {
                    String string = TAG;
                    result.toString();
                    Gson gson = new Gson();
                    JSONObject data = JsonUtils.getJsonObject(result, "data");
                    // If Gson returns null, control falls through to the generic failure below.
                    PaymentStatus paymentData = gson.fromJson(data.toString(), PaymentStatus.class);
                    if (paymentData != null) {
                        return paymentData;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when the reply has neither key, Gson yields null, or a JSON or IO exception
            // is caught; a missing "code" or "message" inside "errors" throws JSONException and
            // also ends here.
            PaymentStatus paymentStatus = new PaymentStatus();
            paymentStatus.setResultException(
                    new DefaultAPIException()
            );
            return paymentStatus;
        }

        @Override
        public final void onPostExecute(PaymentStatus paymentStatus) {
            super.onPostExecute(paymentStatus);
            if (resultLiveData != null) {
                // postValue hands the value to the main thread; a null holder means the result is
                // dropped.
                resultLiveData.postValue(paymentStatus);
            }
        }
    }
}
