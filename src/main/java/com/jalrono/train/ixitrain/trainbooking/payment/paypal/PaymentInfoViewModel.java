/*
 * Fetches payment details for an order on a background task and publishes the outcome to an
 * observable holder. loadPaymentInfo starts a PaymentInfoTask that shares the view model's
 * paymentInfoResult holder. The task's doInBackground builds the request URL from the order id,
 * runs a GET and hands a non-null reply to parseResponse, which turns it into a Result carrying
 * either a PaymentInfoModel or an exception. onPostExecute then posts that Result into the shared
 * holder, where observers pick it up after the task finishes.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.paypal;

import a.a.b.A;
import a.a.b.q;

import core.common.lib.framework.async.BaseAsyncTask;
import core.common.lib.framework.async.Result;
import core.common.lib.json.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import com.jalrono.lib.utils.NetworkUtils;

import h.d.b.f_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentInfoViewModel extends A {
    /**
     * Every task started by loadPaymentInfo posts into this one holder, so the most recently
     * finished load is the value observers see last.
     */
    public final q<Result<PaymentInfoModel>> paymentInfoResult = new q();

    public final q<Result<PaymentInfoModel>> getPaymentInfoResult() {
        return this.paymentInfoResult;
    }

    public final void loadPaymentInfo(String orderId) {
        if (orderId == null) {
            f_2.a("orderId");
            throw null;
        }
        new PaymentInfoTask(orderId, this.paymentInfoResult).execute(new Void[0]);
    }

    public static final class PaymentInfoTask extends BaseAsyncTask {
        public q<Result<PaymentInfoModel>> liveData;
        public final String orderId;

        public PaymentInfoTask(String orderId, q<Result<PaymentInfoModel>> liveData) {
            super();

            if (orderId == null) {
                f_2.a("orderId");
                throw null;
            }
            if (liveData == null) {
                f_2.a("liveData");
                throw null;
            }

            this.orderId = orderId;
            this.liveData = liveData;
        }

        @Override
        public void onPostExecute(Object obj) {
            Result<PaymentInfoModel> result = (Result<PaymentInfoModel>) obj;
            if (result == null) {
                f_2.a("result");

                throw null;
            }
            super.onPostExecute((Result) result);
            this.liveData.postValue(result);
        }

        @Override
        public Object doInBackground(Object[] voids) {
            if (voids == null) {
                f_2.a("voids");
                throw null;
            }

            try {
                // The order id is appended as is to the path; for an id of 42 the request goes to
                // the base URL, then the fixed payments path, then /42.
                String urlStr = NetworkUtils.getBaseUrl() + "/payments/v1/paypal/" + this.orderId;

                JSONObject response = HttpClient.getInstance().get(JSONObject.class, urlStr);
                // Only a non-null reply is parsed; a network failure returns a Result wrapping the
                // IOException instead.
                if (response != null) {
                    return parseResponse(response);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new Result(e);
            }

            // Reached only when the client returned null; the Result carries an exception with no
            // message.
            return new Result(new Exception());
        }

        /**
         * data is checked before errors, so a reply holding both is judged on data alone. Success
         * needs all three of redirectURL, executePaymentURL and paymentId; for example, data with
         * only redirectURL and paymentId yields the parse-error Result rather than a partial
         * model.
         */
        public final Result<PaymentInfoModel> parseResponse(JSONObject response) {
            try {
                if (JsonUtils.has(response, "data")) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    String redirectURL;
                    String executePaymentURL;
                    String paymentId;

                    if (!JsonUtils.has(data, "redirectURL")) {

                        redirectURL = null;
                    } else {
                        redirectURL = JsonUtils.getString(data, "redirectURL");
                    }

                    if (!JsonUtils.has(data, "executePaymentURL")) {

                        executePaymentURL = null;
                    } else {
                        executePaymentURL = JsonUtils.getString(data, "executePaymentURL");
                    }

                    if (!JsonUtils.has(data, "paymentId")) {
                        paymentId = null;

                    } else {
                        paymentId = JsonUtils.getString(data, "paymentId");
                    }

                    if (redirectURL == null || executePaymentURL == null || paymentId == null) {
                        return new Result(new Exception("Error in data, Unable to parse response"));
                    }
                    return new Result(new PaymentInfoModel(redirectURL, executePaymentURL, paymentId));
                } else if (JsonUtils.has(response, "errors")) {

                    JSONObject errors = JsonUtils.getJsonObject(response, "errors");
                    // When errors has no message key, the exception is built with a null message;
                    // when the key is present, optString supplies its text, falling back to an
                    // empty string.
                    String message = JsonUtils.has(errors, "message") ? JsonUtils.optString(errors, "message", "") : null;
                    return new Result(new Exception(message));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when neither data nor errors is present, or a JSON read failed. This returns
            // an error Result.
            return new Result(new Exception("Data missing in ProviderConfig  api"));
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }


}
