/*
 * Sends a chosen refund mode for a trip to the backend and reports whether it was accepted.
 * setRefundMode checks its arguments and starts a SetRefundModeTask that shares refundModeResult.
 * The task POSTs a JSON body built from the transaction id and mode, then reads back either an
 * errors object as a ResultException or data.success as a Boolean. onPostExecute posts that Result
 * into the shared holder.
 */
package com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.AsyncTask;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.BookingFailedActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetRefundModeViewModel extends ViewModel {

    /**
     * A Result holding true or false means the server answered with a success flag; a Result
     * holding an exception covers every other outcome.
     */
    public final MutableLiveData<Result<Boolean>> refundModeResult = new MutableLiveData<>();

    public final MutableLiveData<Result<Boolean>> getRefundModeResult() {
        return refundModeResult;
    }

    public final void setRefundMode(String transactionId, BookingFailedActivity.RefundMode optedForInstantRefund) {
        if (transactionId == null) {
            throw new NullPointerException("transactionId");
        }
        if (optedForInstantRefund == null) {
            throw new NullPointerException("optedForInstantRefund");
        }
        new SetRefundModeTask(transactionId, optedForInstantRefund, refundModeResult).execute();
    }

    public static final class SetRefundModeTask extends AsyncTask {

        public String transactionId;
        /**
         * The body sets at most one of its two opt-in flags to true, and only when this equals one
         * of the two compared constants; any other RefundMode sends false for both.
         */
        public BookingFailedActivity.RefundMode refundMode;
        public MutableLiveData<Result<Boolean>> liveData;

        public SetRefundModeTask(String paymentTransactionId, BookingFailedActivity.RefundMode optedForInstantRefund, MutableLiveData<Result<Boolean>> liveData) {
            if (paymentTransactionId == null) {
                throw new NullPointerException("paymentTransactionId");
            }
            if (optedForInstantRefund == null) {
                throw new NullPointerException("optedForInstantRefund");
            }
            if (liveData == null) {
                throw new NullPointerException("liveData");
            }
            this.transactionId = paymentTransactionId;
            this.refundMode = optedForInstantRefund;
            this.liveData = liveData;
        }

        @Override
        public Object doInBackground(Object[] voids) {

            if (voids == null) {
                throw new NullPointerException("voids");
            }
            try {
                String urlStr = NetworkUtils.getBaseUrl() + "/trains/v1/booking/set-instant-refund";

                // The transaction id is sent under the tripId key; for INSTANT the body carries
                // optedForInstantRefund true and the other opt-in flag false.
                String jsonData = new JSONObject()
                        .put("tripId", transactionId)
                        .put("optedForIximoneyRefund", refundMode == BookingFailedActivity.RefundMode.IXIMONEY)
                        .put("optedForInstantRefund", refundMode == BookingFailedActivity.RefundMode.INSTANT)
                        .toString();
                JSONObject response = HttpClient.getInstance().post(JSONObject.class, urlStr, HttpClient.ContentType.JSON, jsonData, false);
                if (response != null) {
                    // errors wins over data when both are present. A missing code or message
                    // throws JSONException, which is returned as an error Result below.
                    if (JsonUtils.has(response, "errors")) {
                        return new Result<>(new ResultException(
                                response.getJSONObject("errors").getInt("code"),
                                response.getJSONObject("errors").getString("message")
                        ));
                    } else if (JsonUtils.has(response, "data")) {
                        JSONObject data = response.getJSONObject("data");
                        // A data object without success falls through to the generic exception
                        // Result rather than to false; a success value that can't be read as a
                        // boolean throws JSONException.
                        if (JsonUtils.has(data, "success")) {
                            boolean success = data.getBoolean("success");
                            return new Result<>(success);
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                return new Result<>(e);
            } catch (JSONException e) {
                // JSON failures, from building the body or reading the reply, are returned as an
                // error Result.
                e.printStackTrace();
                return new Result<>(e);
            }
            // Reached for a null reply, a reply with neither key, or data lacking success; the
            // exception has no message.
            return new Result<>(new Exception());
        }

        @Override
        public void onPostExecute(Object o) {
            if (o == null) {
                throw new NullPointerException("result");
            }
            super.onPostExecute(o);
            // postValue queues the Result for the main thread, so observers of refundModeResult
            // receive it after this method returns.
            liveData.postValue((Result<Boolean>) o);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
