/*
 * Loads payment options, payment status and ixi money data for a payment, and updates payment
 * data, each through its own task. The fetch methods hand a task the current result holder, and
 * the getters create those holders lazily, so a holder not yet requested is null and the task
 * drops its result. Every nested task reads a JSON reply the same way. An "errors" object becomes
 * a ResultException with its code and message, and a "data" object is parsed with Gson. Anything
 * else, including a caught JSON or IO failure, becomes a DefaultAPIException. onCleared cancels
 * whichever tasks were started.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.async;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import android.os.AsyncTask;

import core.app.lib.data.result.Result;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;
import core.app.lib.util.json.JsonUtils;
import core.app.train.main.booking.payment.gateway.contract.PaymentDataProvider;
import core.app.train.main.remote.api.urls.PaymentUrls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrono.lib.components.framework.DefaultAPIException;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentData;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentOptions;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentStatus;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.UseIxiMoneyResponse;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentGateway;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsViewModel extends ViewModel implements PaymentDataProvider {

    /**
     * Each fetch replaces the stored task, so onCleared cancels only the latest task of each kind.
     */
    public PaymentOptionsTask optionsTask;
    public MutableLiveData<Result<PaymentOptions, ResultException>> optionsResult;

    /**
     * Shared by fetchPaymentStatus and fetchExpressStatus; whichever runs later overwrites the
     * other's task here.
     */
    public PaymentStatusTask statusTask;
    public MutableLiveData<PaymentStatus> statusResult;

    public IxiMoneyTask ixiMoneyTask;
    public MutableLiveData<Result<UseIxiMoneyResponse, ResultException>> ixiMoneyResult;

    public UpdatedPaymentDataTask updateTask;
    /**
     * Created eagerly, unlike the three lazily built holders above.
     */
    public MutableLiveData<Result<PaymentData, ResultException>> paymentDataResult = new MutableLiveData<>();

    public void fetchPaymentOptions(String paymentId) {
        // optionsResult is read as it stands; without a prior getOptionsResult call it is null and
        // the result is discarded.
        optionsTask = new PaymentOptionsTask(paymentId, optionsResult);
        optionsTask.execute();
    }

    public void fetchPaymentStatus(String paymentId) {
        // The argument reaches the task as strings[0] and is used verbatim as the request URL, so
        // callers pass a full URL here.
        statusTask = new PaymentStatusTask(statusResult);
        statusTask.execute(paymentId);
    }

    public void fetchIxiMoney(String paymentId, boolean applyBurn) {
        ixiMoneyTask = new IxiMoneyTask(paymentId, ixiMoneyResult);
        // The boolean is autoboxed and read as booleans[0] when the request body is built.
        ixiMoneyTask.execute(applyBurn);
    }

    public void fetchExpressStatus(String orderId) {
        // Replaces any status task started by fetchPaymentStatus, which onCleared then can no
        // longer cancel.
        statusTask = new PaymentStatusTask(statusResult);
        // Order "o1" gives "<base>/payments/v1/juspay/express/callback/o1".
        statusTask.execute(NetworkUtils.getBaseUrl() + "/payments/v1/juspay/express/callback/" + orderId);
    }

    public MutableLiveData<Result<PaymentOptions, ResultException>> getOptionsResult() {
        if (optionsResult == null) {
            optionsResult = new MutableLiveData<>();
        }
        return optionsResult;
    }

    public MutableLiveData<PaymentStatus> getStatusResult() {
        if (statusResult == null) {
            statusResult = new MutableLiveData<>();
        }
        return statusResult;
    }

    public MutableLiveData<Result<UseIxiMoneyResponse, ResultException>> getIxiMoneyResult() {
        if (ixiMoneyResult == null) {
            ixiMoneyResult = new MutableLiveData<>();
        }
        return ixiMoneyResult;
    }

    @Override
    public void onCleared() {
        if (optionsTask != null && !optionsTask.isCancelled()) {
            optionsTask.cancel(true);
        }
        if (ixiMoneyTask != null && !ixiMoneyTask.isCancelled()) {
            ixiMoneyTask.cancel(true);
        }
        if (statusTask != null && !statusTask.isCancelled()) {
            statusTask.cancel(true);
        }
        if (updateTask != null && !updateTask.isCancelled()) {
            updateTask.cancel(true);
        }
    }

    @Override
    public LiveData<Result<PaymentData, ResultException>> getPaymentDataResult() {
        return paymentDataResult;
    }

    @Override
    public void updatePaymentData(String baseUrl, String paymentId, String gateway) {
        // The outcome goes to paymentDataResult, the holder that getPaymentDataResult exposes.
        updateTask = new UpdatedPaymentDataTask(baseUrl, paymentId, gateway, paymentDataResult);
        updateTask.execute();
    }

    /**
     * Reads the payment resource for paymentId and parses its "data" into PaymentOptions; execute
     * is called with no arguments, so params is empty and the id comes from the constructor.
     */
    private static class PaymentOptionsTask extends AsyncTask<String, Void, Result<PaymentOptions, ResultException>> {

        public static final String TAG = "a";

        public String paymentId;
        public MutableLiveData<Result<PaymentOptions, ResultException>> resultLiveData;

        public PaymentOptionsTask(String paymentId, MutableLiveData<Result<PaymentOptions, ResultException>> resultLiveData) {
            this.paymentId = paymentId;
            this.resultLiveData = resultLiveData;
        }

        @Override
        public Result<PaymentOptions, ResultException> doInBackground(String... params) {
            try {

                // IxiMoneyTask requests this same URL, but with a PUT body.
                String url = PaymentUrls.getPaymentUrl(paymentId);

                // No method is set on the builder here, unlike the explicit PUT in IxiMoneyTask.
                Request request = HttpClient.getInstance()
                        .newRequestBuilder(url)
                        .build();

                JSONObject result = HttpClient.getInstance().execute(JSONObject.class, request, false);
                if (JsonUtils.hasKey(result, "errors")) {
                    String string = TAG;
                    result.toString();
                    return new Result<>(
                            new ResultException(
                                    result.getJSONObject("errors").getInt("code"),
                                    result.getJSONObject("errors").getString("message")
                            )
                    );
                }
                if (JsonUtils.hasKey(result, "data")) {
                    String string = TAG;
                    result.toString();
                    // Date fields in the options must match this pattern with a numeric zone
                    // offset; a mismatch makes Gson throw, and that exception is not one of the
                    // two caught below.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                    PaymentOptions paymentOptions = gson.fromJson(JsonUtils.getJsonObject(result, "data").toString(), PaymentOptions.class);
                    if (paymentOptions != null) {
                        return new Result<>(paymentOptions);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when the reply lacks both keys, Gson returns null, or a JSON or IO exception
            // is caught.
            return new Result<>(new DefaultAPIException());
        }

        @Override
        public void onPostExecute(Result<PaymentOptions, ResultException> resultObject) {
            super.onPostExecute(resultObject);
            if (resultLiveData != null) {
                // setValue is allowed because onPostExecute runs on the main thread; the other
                // tasks use postValue instead.
                resultLiveData.setValue(resultObject);
            }
        }
    }

    /**
     * Fetches a status from whatever URL it is executed with and parses its "data" as
     * PaymentStatus; failures travel inside a PaymentStatus rather than a Result.
     */
    private static class PaymentStatusTask extends AsyncTask<String, Void, PaymentStatus> {

        public static final String TAG = PaymentOptionsTask.class.getSimpleName();

        public MutableLiveData<PaymentStatus> resultLiveData;

        public PaymentStatusTask(MutableLiveData<PaymentStatus> resultLiveData) {
            this.resultLiveData = resultLiveData;
        }

        @Override
        public PaymentStatus doInBackground(String... strings) {
            try {

                String url = strings[0];

                Request request = HttpClient.getInstance()
                        .newRequestBuilder(url)
                        .build();

                JSONObject result = HttpClient.getInstance().execute(JSONObject.class, request, false);
                if (JsonUtils.hasKey(result, "errors")) {
                    String string = TAG;
                    result.toString();

                    // The error code and message are stored on a status object, so observers read
                    // failures from the same type as successes.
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
                    PaymentStatus paymentStatus = gson.fromJson(JsonUtils.getJsonObject(result, "data").toString(), PaymentStatus.class);
                    if (paymentStatus != null) {
                        return paymentStatus;
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // A fresh PaymentStatus carrying DefaultAPIException covers a reply with neither key,
            // a null parse, and a caught JSON or IO error.
            PaymentStatus paymentStatus = new PaymentStatus();
            paymentStatus.setResultException(
                    new DefaultAPIException()
            );
            return paymentStatus;
        }

        @Override
        public void onPostExecute(PaymentStatus paymentStatus) {
            super.onPostExecute(paymentStatus);
            if (resultLiveData != null) {
                // A null holder means the status is dropped.
                resultLiveData.postValue(paymentStatus);
            }
        }
    }

    /**
     * Sends the ixi money choice for a payment with a PUT and parses the reply's "data" into
     * UseIxiMoneyResponse.
     */
    private static class IxiMoneyTask extends AsyncTask<Boolean, Void, Result<UseIxiMoneyResponse, ResultException>> {

        public static final String TAG = PaymentOptionsTask.class.getSimpleName();

        public String paymentId;

        public MutableLiveData<Result<UseIxiMoneyResponse, ResultException>> resultLiveData;

        public IxiMoneyTask(String paymentId, MutableLiveData<Result<UseIxiMoneyResponse, ResultException>> resultLiveData) {
            this.paymentId = paymentId;
            this.resultLiveData = resultLiveData;
        }

        @Override
        public Result<UseIxiMoneyResponse, ResultException> doInBackground(Boolean... booleans) {
            try {

                String url = PaymentUrls.getPaymentUrl(paymentId);

                JSONObject rawBody = new JSONObject();
                // With applyBurn false the body becomes
                // {"applyBurn":false,"supportedGateways":[...]}, with one code per gateway.
                rawBody.put("applyBurn", booleans[0]);
                JSONArray gatewayArray = new JSONArray();
                // Every TrainPaymentGateway constant contributes its code, in declaration order,
                // so adding a constant adds it to the request.
                for (TrainPaymentGateway gateway : TrainPaymentGateway.values()) {
                    gatewayArray.put(gateway.getCode());
                }
                rawBody.put("supportedGateways", gatewayArray);
                // The body is serialized with the client's JSON media type.
                RequestBody rawBodyObj = RequestBody.create(HttpClient.MediaTypes.JSON, rawBody.toString());

                Request.Builder requestBuilder = HttpClient.getInstance().newRequestBuilder(url);
                // Sets PUT and attaches the body; the options task builds its request without
                // setting a method.
                requestBuilder.method("PUT", rawBodyObj);
                Request request = requestBuilder.build();

                JSONObject result = HttpClient.getInstance().execute(JSONObject.class, request, false);
                // As in the other tasks, "errors" wins over "data" when both are present.
                if (JsonUtils.hasKey(result, "errors")) {
                    String string = TAG;
                    result.toString();
                    return new Result<>(
                            new ResultException(
                                    result.getJSONObject("errors").getInt("code"),
                                    result.getJSONObject("errors").getString("message")
                            )
                    );
                }
                if (JsonUtils.hasKey(result, "data")) {
                    String string = TAG;
                    result.toString();
                    UseIxiMoneyResponse response = new Gson().fromJson(JsonUtils.getJsonObject(result, "data").toString(), UseIxiMoneyResponse.class);
                    if (response != null) {
                        return new Result<>(response);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Same generic failure fallback as in PaymentOptionsTask.
            return new Result<>(new DefaultAPIException());
        }

        @Override
        public void onPostExecute(Result<UseIxiMoneyResponse, ResultException> booleanResultException) {
            super.onPostExecute(booleanResultException);
            if (resultLiveData != null) {
                // Delivered with postValue, and dropped if getIxiMoneyResult was never called
                // before fetchIxiMoney.
                resultLiveData.postValue(booleanResultException);
            }
        }
    }
}
