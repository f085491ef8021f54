/*
 * Downloads the help-center decision tree for a provider and product type and parses it into a
 * DecisionTreeResponse. The response holds optional provider contact details and a list of
 * questions, and each question may nest sub-questions to any depth. loadInBackground yields null
 * when the request throws IOException, the body is empty, "data" is absent, "questions" is missing
 * or empty, or the top-level JSON fails to parse.
 */
package com.jalrono.sdk.flight.base.booking.async.helpcenter.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.DecisionTreeResponse;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProviderInfo;
import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.Question;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecisionTreeLoader extends AsyncTaskLoader<DecisionTreeResponse> {

    private int providerId;
    private int productType;

    public DecisionTreeLoader(Context context, int providerId, int productType) {
        super(context);
        this.providerId = providerId;
        this.productType = productType;
    }

    @Override
    public DecisionTreeResponse loadInBackground() {
        DecisionTreeResponse response = null;
        String url = FlightUrlBuilder.buildHelpUrl(providerId, productType);
        try {
            String serverResponse = NetworkClient.getInstance().get(String.class, url, 1);
            // Parsing runs only when the request returned without an IOException; otherwise
            // response stays null.
            response = parseResponse(serverResponse);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    private DecisionTreeResponse parseResponse(String response) {
        if (StringUtils.isNotEmpty(response)) {
            try {
                JSONObject responseObject = new JSONObject(response);

                if (JsonUtils.hasKey(responseObject, "data")) {

                    JSONArray dataArray = JsonUtils.getArray(responseObject, "data");
                    // Only the first element of "data" is read; an empty array throws
                    // JSONException, which is caught below and leads to null.
                    JSONObject dataObject = (JSONObject) dataArray.get(0);

                    DecisionTreeResponse decisionTreeResponse = new DecisionTreeResponse();
                    // ProviderInfo is attached only when contactInfo exists, and each of its
                    // fields is set only when its key is present.
                    ProviderInfo providerInfo = new ProviderInfo();

                    if(JsonUtils.hasKey(dataObject, "contactInfo")) {
                        JSONObject contactInfo = JsonUtils.getObject(dataObject, "contactInfo");

                        if(JsonUtils.hasKey(contactInfo, "contactProvider")) {
                            providerInfo.setProviderContact(contactInfo.getString("contactProvider"));
                        }

                        if(JsonUtils.hasKey(contactInfo, "email")) {
                            providerInfo.setEmail(contactInfo.getString("email"));
                        }

                        if(JsonUtils.hasKey(contactInfo, "manageBooking")) {
                            providerInfo.setManageBooking(contactInfo.getString("manageBooking"));
                        }

                        if(JsonUtils.hasKey(contactInfo, "webCheckin")) {
                            providerInfo.setWebCheckIn(contactInfo.getString("webCheckin"));
                        }

                        if(JsonUtils.hasKey(contactInfo, "website")) {
                            providerInfo.setWebsite(contactInfo.getString("website"));
                        }

                        decisionTreeResponse.setProviderInfo(providerInfo);
                    }

                    // Questions are required: a missing or empty list returns null and drops any
                    // provider info already parsed.
                    if(JsonUtils.hasKey(dataObject, "questions")) {
                        JSONArray jQuestions = dataObject.getJSONArray("questions");
                        if (jQuestions != null && jQuestions.length() > 0) {
                            List<Question> questionList = new ArrayList<>();
                            for (int i = 0; i < jQuestions.length(); i++) {
                                JSONObject questionObject = jQuestions.getJSONObject(i);
                                // Each top-level question is parsed recursively, so its
                                // sub-questions are filled in before it is added.
                                questionList.add(parseQuestion(questionObject));
                            }

                            decisionTreeResponse.setQuestions(questionList);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    return decisionTreeResponse;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when the body is empty, "data" is absent or a top-level JSONException was
        // caught.
        return null;
    }

    /**
     * Fills each optional field only when its key is present and recurses into subQuestions. A
     * JSONException stops filling at that point but still returns the partly filled question.
     * Because each recursive call catches its own exception, a bad sub-question does not abort its
     * parent.
     */
    private Question parseQuestion(JSONObject object) {
        Question q = new Question();

        try {
            if(JsonUtils.hasKey(object, "header")) {
                q.setHeader(object.getString("header"));
            }

            if(JsonUtils.hasKey(object, "content")) {
                q.setContent(object.getString("content"));
            }

            if(JsonUtils.hasKey(object, "icon")) {
                q.setIconUrl(object.getString("icon"));
            }

            if(JsonUtils.hasKey(object, "subQuestions")) {
                JSONArray jQuestions = object.getJSONArray("subQuestions");
                // An empty subQuestions array leaves sub-questions unset, whereas tags below are
                // set even when the list ends up empty.
                if (jQuestions != null && jQuestions.length() > 0) {
                    List<Question> questionList = new ArrayList<>();
                    for (int i = 0; i < jQuestions.length(); i++) {
                        JSONObject questionObject = jQuestions.getJSONObject(i);
                        questionList.add(parseQuestion(questionObject));
                    }

                    q.setSubQuestions(questionList);
                }
            }

            if (JsonUtils.hasKey(object, "tags")) {
                List<Question.TAGS> list = new ArrayList<>();
                JSONArray tagsArray = object.getJSONArray("tags");
                if (tagsArray != null && tagsArray.length() > 0) {
                    for (int i = 0; i < tagsArray.length(); i++) {
                        // Values for which fromValue returns null are dropped; for example, two
                        // tags where only one is recognised yield a one-element list.
                        Question.TAGS tag = Question.TAGS.fromValue(tagsArray.getString(i));
                        if (tag != null)
                            list.add(tag);
                    }
                }

                q.setTags(list);
            }

            if (JsonUtils.hasKey(object, "moreInfo")) {
                q.setMoreInfo(object.getString("moreInfo"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return q;
    }

}
