/*
 * Fetches a help decision tree for a product type and tree id, then turns the JSON into
 * DecisionTreeResponse, ProviderInfo and Question objects. The loader framework calls
 * loadInBackground on a worker thread, and it delegates to loadDecisionTree. That method builds
 * the URL, fetches the body as a string and hands it to parseDecisionTree, which reads the contact
 * info and then recurses through parseQuestion for each question. Network and JSON failures are
 * printed and turned into a null result, so callers must treat null as "no tree".
 */
package com.jalrono.sdk.flight.base.booking.async.helpcenter.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.DecisionTreeResponse;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProviderInfo;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DecisionTreeLoader extends AsyncTaskLoader<DecisionTreeResponse> {

    /**
     * Both ids are fixed at construction and are used only to build the help URL.
     */
    private int productType;
    private int decisionTreeId;

    public DecisionTreeLoader(Context context, int productType, int decisionTreeId) {
        super(context);

        this.productType = productType;
        this.decisionTreeId = decisionTreeId;
    }

    @Override
    public DecisionTreeResponse loadInBackground() {
        // AsyncTaskLoader runs this off the main thread, and a null result is delivered to the
        // loader's consumer unchanged.
        return loadDecisionTree();
    }

    /**
     * Public and blocking: calling it directly performs the network fetch on the caller's thread.
     * Returns null when the fetch throws IOException or when parsing yields nothing.
     */
    public DecisionTreeResponse loadDecisionTree() {
        DecisionTreeResponse decisionTreeResponse = null;
        String url = FlightUrlBuilder.buildHelpUrl(productType, decisionTreeId);

        try {
            String jsonStr = NetworkClient.getInstance().fetch(String.class, url, 1);
            decisionTreeResponse = parseDecisionTree(jsonStr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decisionTreeResponse;
    }

    private DecisionTreeResponse parseDecisionTree(String jsonStr) {
        if (StringUtils.isNotNullOrEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                if (JsonUtils.hasValue(jsonObj, "data")) {
                    JSONArray dataJsonArray = JsonUtils.optJSONArray(jsonObj, "data");
                    // Only the first element of the data array is read; an empty array makes
                    // get(0) throw JSONException, which is caught below and gives null.
                    JSONObject dataJsonObj = (JSONObject) dataJsonArray.get(0);

                    DecisionTreeResponse decisionTreeResponse = new DecisionTreeResponse();
                    ProviderInfo providerInfo = new ProviderInfo();

                    // ProviderInfo is attached only when contactInfo exists, so otherwise
                    // getProviderInfo stays null. A JSONException from any read below abandons the
                    // whole parse and returns null.
                    if (JsonUtils.hasValue(dataJsonObj, "contactInfo")) {
                        JSONObject contactInfoJsonObj = JsonUtils.optJSONObject(dataJsonObj, "contactInfo");

                        if (JsonUtils.hasValue(contactInfoJsonObj, "contactProvider")) {
                            providerInfo.setProviderContact(contactInfoJsonObj.getString("contactProvider"));
                        }

                        if (JsonUtils.hasValue(contactInfoJsonObj, "email")) {
                            providerInfo.setEmail(contactInfoJsonObj.getString("email"));
                        }

                        if (JsonUtils.hasValue(contactInfoJsonObj, "manageBooking")) {
                            providerInfo.setManageBooking(contactInfoJsonObj.getString("manageBooking"));
                        }

                        if (JsonUtils.hasValue(contactInfoJsonObj, "webCheckin")) {
                            providerInfo.setWebCheckIn(contactInfoJsonObj.getString("webCheckin"));
                        }

                        if (JsonUtils.hasValue(contactInfoJsonObj, "website")) {
                            providerInfo.setWebsite(contactInfoJsonObj.getString("website"));
                        }

                        decisionTreeResponse.setProviderInfo(providerInfo);
                    }

                    // A response is only returned when it has at least one question
                    if (JsonUtils.hasValue(dataJsonObj, "questions")) {
                        // A JSONException here, including one from a non-object element in the
                        // loop below, discards the contact info parsed so far as well.
                        JSONArray questionJsonArray = dataJsonObj.getJSONArray("questions");

                        if (questionJsonArray != null && questionJsonArray.length() > 0) {
                            List<Question> questions = new ArrayList<>();

                            for (int i = 0; i < questionJsonArray.length(); i++) {
                                questions.add(parseQuestion(questionJsonArray.getJSONObject(i)));
                            }

                            decisionTreeResponse.setQuestions(questions);
                            return decisionTreeResponse;
                        }
                    }

                    // Reached when questions is absent or empty, so contact info that was already
                    // parsed is dropped.
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Fields are read in a fixed order inside one try, so a JSONException stops at the failing
     * field and returns the question with only the earlier fields set. For example, a non-array
     * subQuestions value leaves tags and moreInfo null even when they are present.
     */
    private Question parseQuestion(JSONObject dataJsonObj) {
        Question question = new Question();
        try {
            if (JsonUtils.hasValue(dataJsonObj, "header")) {
                question.setHeader(dataJsonObj.getString("header"));
            }

            if (JsonUtils.hasValue(dataJsonObj, "content")) {
                question.setContent(dataJsonObj.getString("content"));
            }

            if (JsonUtils.hasValue(dataJsonObj, "icon")) {
                question.setIconUrl(dataJsonObj.getString("icon"));
            }

            if (JsonUtils.hasValue(dataJsonObj, "subQuestions")) {
                JSONArray subQuestionJsonArray = dataJsonObj.getJSONArray("subQuestions");
                if (subQuestionJsonArray != null && subQuestionJsonArray.length() > 0) {
                    List<Question> subQuestions = new ArrayList<>();

                    for (int i = 0; i < subQuestionJsonArray.length(); i++) {
                        // Recurses once per nesting level. A non-object element throws here,
                        // inside this question's own try, so this question loses its subQuestions,
                        // tags and moreInfo while its siblings still parse.
                        subQuestions.add(parseQuestion(subQuestionJsonArray.getJSONObject(i)));
                    }

                    question.setSubQuestions(subQuestions);
                }
            }

            if (JsonUtils.hasValue(dataJsonObj, "tags")) {
                List<Question.TAGS> tags = new ArrayList<>();

                JSONArray tagsJsonArray = dataJsonObj.getJSONArray("tags");

                if (tagsJsonArray != null && tagsJsonArray.length() > 0) {
                    for (int i = 0; i < tagsJsonArray.length(); i++) {
                        // Values that match no TAGS display text are skipped, so ["Email",
                        // "Refund"] becomes [EMAIL].
                        Question.TAGS resolvedTag = Question.TAGS.fromValue(tagsJsonArray.getString(i));

                        if (resolvedTag != null) {
                            tags.add(resolvedTag);
                        }
                    }
                }

                // Set even when the array is empty or nothing matched, which leaves an empty list
                // rather than null.
                question.setTags(tags);
            }

            if (JsonUtils.hasValue(dataJsonObj, "moreInfo")) {
                question.setMoreInfo(dataJsonObj.getString("moreInfo"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return question;
    }
}
