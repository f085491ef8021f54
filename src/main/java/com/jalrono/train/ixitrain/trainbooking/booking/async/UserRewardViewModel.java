/*
 * Runs two independent API calls, reward eligibility and reward-and-book, each in its own static
 * AsyncTask on the thread pool, and posts each outcome into its own lazily created LiveData. Both
 * tasks read the response the same way: an "errors" object becomes a ResultException with its code
 * and message, a "data" object is parsed by Gson into the response model, and anything else,
 * including JSON or IO failures, ends as a DefaultAPIException. onCleared cancels the eligibility
 * task if it is not already cancelled.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.async;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import android.os.AsyncTask;

import com.base.lib.utils.json.JsonUtils;
import com.base.lib.core.framework.BaseAsyncTask;
import com.base.lib.core.framework.Result;
import com.base.lib.network.api.ApiClient;
import com.base.app.train.network.UrlBuilder;

import com.google.gson.Gson;
import com.jalrono.lib.components.framework.DefaultAPIException;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.model.CheckRewardEligibilityResponse;
import com.jalrono.train.ixitrain.trainbooking.booking.model.RewardAndBookResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRewardViewModel extends ViewModel {

    public static final String TAG = UserRewardViewModel.class.getSimpleName();

    public RewardEligibilityTask eligibilityTask;

    public RewardAndBookTask rewardAndBookTask;

    public MutableLiveData<Result<CheckRewardEligibilityResponse, ResultException>> rewardEligibilityResult;

    public MutableLiveData<Result<RewardAndBookResponse, ResultException>> rewardAndBookResult;

    public void fetchRewardEligibility() {
        // A new task is needed per call because an AsyncTask instance can execute only once.
        eligibilityTask = new RewardEligibilityTask(getRewardEligibilityResult());

        eligibilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void executeRewardAndBook() {
        rewardAndBookTask = new RewardAndBookTask(getRewardAndBookResult());

        rewardAndBookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lazily created so the task and observers share one instance whichever of them calls this
     * first.
     */
    public MutableLiveData<Result<RewardAndBookResponse, ResultException>> getRewardAndBookResult() {
        if (rewardAndBookResult == null) {
            rewardAndBookResult = new MutableLiveData<>();
        }
        return rewardAndBookResult;
    }

    public MutableLiveData<Result<CheckRewardEligibilityResponse, ResultException>> getRewardEligibilityResult() {
        if (rewardEligibilityResult == null) {
            rewardEligibilityResult = new MutableLiveData<>();
        }
        return rewardEligibilityResult;
    }

    @Override
    public void onCleared() {
        // cancel(true) also interrupts the background thread if the request is in progress.
        if (eligibilityTask != null && !eligibilityTask.isCancelled()) {
            eligibilityTask.cancel(true);
        }
    }

    // ---------------------------------------- Eligibility Task ----------------------------------------

    private static class RewardEligibilityTask extends BaseAsyncTask<String, Void, Result<CheckRewardEligibilityResponse, ResultException>> {

        /**
         * Being a static nested class, the task holds only this LiveData and no reference to the
         * view model.
         */
        public MutableLiveData<Result<CheckRewardEligibilityResponse, ResultException>> resultLiveData;

        public RewardEligibilityTask(MutableLiveData<Result<CheckRewardEligibilityResponse, ResultException>> data) {
            this.resultLiveData = data;
        }

        @Override
        public Result<CheckRewardEligibilityResponse, ResultException> doInBackground(String... strings) {
            try {
                ApiClient apiClient = ApiClient.getInstance();
                JSONObject responseObject = apiClient.execute(JSONObject.class, apiClient.newRequest(UrlBuilder.getRewardEligibilityUrl()).build(), false);
                // "errors" is checked first, so a body holding both keys is an error; e.g.
                // {"errors":{"code":401,"message":"m"}} yields ResultException(401, "m").
                if (JsonUtils.has(responseObject, "errors")) {
                    return new Result<>(new ResultException(responseObject.getJSONObject("errors").getInt("code"),
                            responseObject.getJSONObject("errors").getString("message")));
                } else if (JsonUtils.has(responseObject, "data")) {
                    // The "data" value is turned back into a JSON string so Gson can map it onto
                    // the response class.
                    CheckRewardEligibilityResponse checkRewardEligibilityResponse = new Gson().fromJson(JsonUtils.get(responseObject, "data").toString(), CheckRewardEligibilityResponse.class);
                    return new Result<>(checkRewardEligibilityResponse);
                }
            } catch (JSONException | IOException e) {
                // A caught exception falls through to the default error below rather than
                // returning here.
                e.printStackTrace();
            }
            // Reached when neither key is present or parsing failed.
            return new Result<>(new DefaultAPIException());
        }

        @Override
        public void onPostExecute(Result<CheckRewardEligibilityResponse, ResultException> Result) {
            super.onPostExecute(Result);
            // postValue hands the result to observers whatever thread this runs on.
            resultLiveData.postValue(Result);
        }
    }

    // ------------------------------------- Reward And Booking Task --------------------------------------

    private static class RewardAndBookTask extends BaseAsyncTask<String, Void, Result<RewardAndBookResponse, ResultException>> {

        public MutableLiveData<Result<RewardAndBookResponse, ResultException>> resultLiveData;

        public RewardAndBookTask(MutableLiveData<Result<RewardAndBookResponse, ResultException>> data) {
            this.resultLiveData = data;
        }

        @Override
        public Result<RewardAndBookResponse, ResultException> doInBackground(String... strings) {
            try {
                // Issued as a GET with an empty body string.
                JSONObject responseObject = ApiClient.getInstance().execute(JSONObject.class,
                                                                            UrlBuilder.getRewardAndBookUrl(),
                                                                            ApiClient.Method.GET,
                                                                            "",
                                                                            false);
                // Same rule as the eligibility task: "errors" takes precedence over "data".
                if (JsonUtils.has(responseObject, "errors")) {
                    return new Result<>(new ResultException(responseObject.getJSONObject("errors").getInt("code"),
                            responseObject.getJSONObject("errors").getString("message")));
                } else if (JsonUtils.has(responseObject, "data")) {
                    RewardAndBookResponse rewardAndBookResponse = new Gson().fromJson(JsonUtils.get(responseObject, "data").toString(), RewardAndBookResponse.class);
                    return new Result<>(rewardAndBookResponse);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // Reached when neither key is present or parsing failed.
            return new Result<>(new DefaultAPIException());
        }

        @Override
        public void onPostExecute(Result<RewardAndBookResponse, ResultException> Result) {
            super.onPostExecute(Result);
            // postValue hands the result to observers whatever thread this runs on.
            resultLiveData.postValue(Result);
        }
    }
}
