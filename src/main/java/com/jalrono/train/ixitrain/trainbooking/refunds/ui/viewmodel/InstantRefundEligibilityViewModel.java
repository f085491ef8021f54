package com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel;

import a.a.b.A;
import a.a.b.q;

import core.common.lib.framework.async.BaseAsyncTask;
import core.common.lib.framework.async.Result;
import core.common.lib.json.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import com.google.gson.Gson;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.InstantRefund;

import h.d.b.f_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link A} to perform the network operation to check for instant refund eligibility for the
 * tackled booking.
 */
public final class InstantRefundEligibilityViewModel extends A {

    public final q<Result<InstantRefund>> eligibilityResult = new q<>();

    public final q<Result<InstantRefund>> getEligibilityResult() {
        return eligibilityResult;
    }

    public final void checkEligibility(String paymentTransactionId) {

        if (paymentTransactionId == null) {
            f_2.a("paymentTransactionId");
            throw null;
        }
        new InstantRefundEligibilityTask(paymentTransactionId, eligibilityResult).execute();
    }

    public static final class InstantRefundEligibilityTask extends BaseAsyncTask {

        public String paymentTransactionId;
        public q<Result<InstantRefund>> liveData;

        public InstantRefundEligibilityTask(String paymentTransactionId, q<Result<InstantRefund>> liveData) {
            if (paymentTransactionId == null) {
                f_2.a("paymentTransactionId");
                throw null;
            }
            if (liveData == null) {
                f_2.a("liveData");
                throw null;
            }
            this.paymentTransactionId = paymentTransactionId;
            this.liveData = liveData;
        }

        @Override
        public Object doInBackground(Object[] voids) {

            if (voids == null) {
                f_2.a("voids");
                throw null;
            }
            try {
                // With id "tx1" this requests <base>/payments/v1/instant-refund/tx1.
                String urlStr = NetworkUtils.getBaseUrl() + "/payments/v1/instant-refund/" + paymentTransactionId;
                JSONObject response = HttpClient.getInstance().get(JSONObject.class, urlStr);
                if (response != null) {
                    // errors is checked first, so a response carrying both errors and data is
                    // treated as a failure. A missing code or message makes getInt or getString
                    // throw JSONException.
                    if (JsonUtils.has(response, "errors")) {
                        return new Result<>(new ResultException(
                                response.getJSONObject("errors").getInt("code"),
                                response.getJSONObject("errors").getString("message")
                        ));
                    } else if (JsonUtils.has(response, "data")) {
                        // The data object is re-serialized to a string for Gson; a null parse
                        // falls through to the generic error below.
                        InstantRefund instantRefund = (InstantRefund) new Gson().fromJson(String.valueOf(JsonUtils.getJsonObject(response, "data")), InstantRefund.class);
                        if (instantRefund != null) {
                            return new Result<>(instantRefund);
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                return new Result<>(e);
            } catch (JSONException e) {
                // A JSON read failure is thrown out of the background thread rather than returned
                // as an error Result.
                throw sneakyThrow(e);
            }
            // Reached for an empty body, or when neither errors nor data produced a result; the
            // error has no message.
            return new Result<>(new Exception());
        }

        @Override
        public void onPostExecute(Object o) {
            if (o == null) {
                f_2.a("result");
                throw null;
            }
            // Null results are rejected first, so observers never receive a null value.
            super.onPostExecute(o);
            liveData.postValue((Result<InstantRefund>) o);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
