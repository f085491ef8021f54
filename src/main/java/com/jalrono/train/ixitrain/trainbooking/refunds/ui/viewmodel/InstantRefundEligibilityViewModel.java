/*
 * Asks the backend whether a payment transaction qualifies for an instant refund and delivers the
 * answer through eligibilityResult. checkEligibility launches an InstantRefundEligibilityTask
 * holding the transaction id and that same holder. doInBackground issues a GET, then maps an
 * errors object to a ResultException with its code and message, or deserializes the data object
 * into InstantRefund with Gson. onPostExecute posts the resulting Result to the holder for
 * observers.
 */
package com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.AsyncTask;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import com.google.gson.Gson;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.InstantRefund;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link ViewModel} to perform the network operation to check for instant refund eligibility for the
 * tackled booking.
 */
public final class InstantRefundEligibilityViewModel extends ViewModel {

    /**
     * Each task started by checkEligibility posts into this single holder, so a later finished
     * check replaces the earlier value.
     */
    public final MutableLiveData<Result<InstantRefund>> eligibilityResult = new MutableLiveData<>();

    public final MutableLiveData<Result<InstantRefund>> getEligibilityResult() {
        return eligibilityResult;
    }

    public final void checkEligibility(String paymentTransactionId) {

        if (paymentTransactionId == null) {
            throw new NullPointerException("paymentTransactionId");
        }
        new InstantRefundEligibilityTask(paymentTransactionId, eligibilityResult).execute();
    }

    public static final class InstantRefundEligibilityTask extends AsyncTask {

        public String paymentTransactionId;
        public MutableLiveData<Result<InstantRefund>> liveData;

        public InstantRefundEligibilityTask(String paymentTransactionId, MutableLiveData<Result<InstantRefund>> liveData) {
            if (paymentTransactionId == null) {
                throw new NullPointerException("paymentTransactionId");
            }
            if (liveData == null) {
                throw new NullPointerException("liveData");
            }
            this.paymentTransactionId = paymentTransactionId;
            this.liveData = liveData;
        }

        @Override
        public Object doInBackground(Object[] voids) {

            if (voids == null) {
                throw new NullPointerException("voids");
            }
            try {
                // The id is appended as is to the path; for an id of T9 the URL ends with
                // /payments/v1/instant-refund/T9.
                String urlStr = NetworkUtils.getBaseUrl() + "/payments/v1/instant-refund/" + paymentTransactionId;
                JSONObject response = HttpClient.getInstance().get(JSONObject.class, urlStr);
                if (response != null) {
                    // errors is checked before data, so a reply with both counts as a failure. A
                    // missing code or message throws JSONException, which the catch below returns
                    // as an error Result.
                    if (JsonUtils.has(response, "errors")) {
                        return new Result<>(new ResultException(
                                response.getJSONObject("errors").getInt("code"),
                                response.getJSONObject("errors").getString("message")
                        ));
                    } else if (JsonUtils.has(response, "data")) {
                        // The data object is turned back into text and parsed by Gson; a null from
                        // Gson falls through to the generic exception Result.
                        InstantRefund instantRefund = new Gson().fromJson(String.valueOf(JsonUtils.getJsonObject(response, "data")), InstantRefund.class);
                        if (instantRefund != null) {
                            return new Result<>(instantRefund);
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                return new Result<>(e);
            } catch (JSONException e) {
                // A JSON read failure is returned as an error Result.
                e.printStackTrace();
                return new Result<>(e);
            }
            // Reached for a null reply, a reply with neither key, or data that deserialized to
            // null; the exception has no message.
            return new Result<>(new Exception());
        }

        @Override
        public void onPostExecute(Object o) {
            if (o == null) {
                throw new NullPointerException("result");
            }
            super.onPostExecute(o);
            // postValue queues the Result for delivery on the main thread, so observers see it
            // after this method returns.
            liveData.postValue((Result<InstantRefund>) o);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
