package com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel;

import a.a.b.A;
import a.a.b.q;

import core.common.lib.framework.async.BaseAsyncTask;
import core.common.lib.framework.async.Result;
import core.common.lib.json.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.BookingFailedActivity;

import h.d.b.f_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the chosen refund mode for a trip and publishes the server's success flag, or an error,
 * through refundModeResult.
 */
public final class SetRefundModeViewModel extends A {

    public final q<Result<Boolean>> refundModeResult = new q<>();

    public final q<Result<Boolean>> getRefundModeResult() {
        return refundModeResult;
    }

    public final void setRefundMode(String transactionId, BookingFailedActivity.RefundMode optedForInstantRefund) {
        if (transactionId == null) {
            f_2.a("transactionId");
            throw null;
        }
        if (optedForInstantRefund == null) {
            f_2.a("optedForInstantRefund");
            throw null;
        }
        new SetRefundModeTask(transactionId, optedForInstantRefund, refundModeResult).execute();
    }

    public static final class SetRefundModeTask extends BaseAsyncTask {

        public String transactionId;
        public BookingFailedActivity.RefundMode refundMode;
        public q<Result<Boolean>> liveData;

        public SetRefundModeTask(String paymentTransactionId, BookingFailedActivity.RefundMode optedForInstantRefund, q<Result<Boolean>> liveData) {
            if (paymentTransactionId == null) {
                f_2.a("paymentTransactionId");
                throw null;
            }
            if (optedForInstantRefund == null) {
                f_2.a("optedForInstantRefund");
                throw null;
            }
            if (liveData == null) {
                f_2.a("liveData");
                throw null;
            }
            this.transactionId = paymentTransactionId;
            this.refundMode = optedForInstantRefund;
            this.liveData = liveData;
        }

        @Override
        public Object doInBackground(Object[] voids) {

            if (voids == null) {
                f_2.a("voids");
                throw null;
            }
            try {
                String urlStr = NetworkUtils.getBaseUrl() + "/trains/v1/booking/set-instant-refund";

                // The mode becomes two flags. IXIMONEY sends (optedForIximoneyRefund=true,
                // optedForInstantRefund=false), INSTANT sends (false, true), and any other mode
                // sends both false. transactionId is sent as tripId.
                String jsonData = new JSONObject()
                        .put("tripId", transactionId)
                        .put("optedForIximoneyRefund", refundMode == BookingFailedActivity.RefundMode.IXIMONEY)
                        .put("optedForInstantRefund", refundMode == BookingFailedActivity.RefundMode.INSTANT)
                        .toString();
                JSONObject response = HttpClient.getInstance().post(JSONObject.class, urlStr, HttpClient.ContentType.JSON, jsonData, false);
                if (response != null) {
                    // errors wins over data when both are present. A missing code or message
                    // throws JSONException, which is rethrown below.
                    if (JsonUtils.has(response, "errors")) {
                        return new Result<>(new ResultException(
                                response.getJSONObject("errors").getInt("code"),
                                response.getJSONObject("errors").getString("message")
                        ));
                    } else if (JsonUtils.has(response, "data")) {
                        JSONObject data = response.getJSONObject("data");
                        // A data object without success falls through to the generic error rather
                        // than defaulting to false.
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
                // JSON failures, from building the body or reading the reply, leave the background
                // thread as an exception instead of an error Result.
                throw sneakyThrow(e);
            }
            // Also reached for an empty reply; this error carries no message.
            return new Result<>(new Exception());
        }

        @Override
        public void onPostExecute(Object o) {
            // A null result is rejected before posting, so observers never see null.
            if (o == null) {
                f_2.a("result");
                throw null;
            }
            super.onPostExecute(o);
            liveData.postValue((Result<Boolean>) o);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
