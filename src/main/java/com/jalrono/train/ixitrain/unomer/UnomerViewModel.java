/*
 * Drives a survey-for-reward flow. loadSurvey and submitSurvey each start a new task given this
 * view model, and submitSurvey also passes the token, rating and duid. The two MutableLiveData
 * fields carry survey and reward results as ResultHolders, which observers read through the two
 * observe methods. The static getters expose the mutable fields to other classes.
 * buildSurveyContent supplies fixed reward texts.
 */
package com.jalrono.train.ixitrain.unomer;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.ResultHolder;
import com.jalrono.train.ixitrain.survey.LoadSurveyTask;
import com.jalrono.train.ixitrain.survey.RewardContent;
import com.jalrono.train.ixitrain.survey.SubmitSurveyTask;
import com.jalrono.train.ixitrain.survey.SurveyResult;

public final class UnomerViewModel extends AndroidViewModel {

    private static final String TAG = UnomerViewModel.class.getSimpleName();

    public final MutableLiveData<ResultHolder<SurveyResult, ResultException>>surveyResults;

    public final MutableLiveData<ResultHolder<RewardContent, ResultException>> rewardResults;

    public UnomerViewModel(Application application) {
        super(application);
        surveyResults = new MutableLiveData<>();
        rewardResults = new MutableLiveData<>();
    }

    /**
     * These return the mutable holders, whereas observeSurveyResults and observeRewardResults
     * return the same objects typed as read-only LiveData.
     */
    public static final MutableLiveData getSurveyResults(UnomerViewModel model) {
        return model.surveyResults;
    }

    public static final MutableLiveData getRewardResults(UnomerViewModel model) {
        return model.rewardResults;
    }

    public final LiveData<ResultHolder<SurveyResult, ResultException>> observeSurveyResults() {
        return surveyResults;
    }

    public final LiveData<ResultHolder<RewardContent, ResultException>> observeRewardResults() {
        return rewardResults;
    }

    public final void loadSurvey() {
        new LoadSurveyTask(this).execute();
    }

    /**
     * Builds a fresh RewardContent from fixed English strings on every call. In the texts
     * containing %1$s, that is a format slot filled by the first argument when the string is
     * formatted; the two button labels have no slot.
     */
    public final RewardContent buildSurveyContent() {
        return new RewardContent(
                "Take this quick survey to earn %1$s Acme money. Use it to book your next train ticket.",
                "START SURVEY",
                "Take this survey to get %1$s Acme money. Use it on your next booking.",
                "START SURVEY",
                "Earn %1$s Acme money by taking this quick survey!",
                "Earn %1$s Acme money"
        );
    }

    /**
     * Every call starts a new SubmitSurveyTask carrying the given token, rating and duid.
     */
    public final void submitSurvey(String token, int rating, String duid) {
        new SubmitSurveyTask(this, token, rating, duid).execute();
    }
}
