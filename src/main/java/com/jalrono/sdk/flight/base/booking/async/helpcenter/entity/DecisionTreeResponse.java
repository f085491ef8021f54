/*
 * Holds one parsed help decision tree: its top-level questions, which may nest further questions,
 * and the provider contact details that DecisionTreeLoader fills in through the setters.
 */
package com.jalrono.sdk.flight.base.booking.async.helpcenter.entity;

import java.io.Serializable;
import java.util.List;

public class DecisionTreeResponse implements Serializable {

    /**
     * The loader only ever sets a non-empty list here, because it returns null instead of a
     * response without questions.
     */
    private List<Question> questions;
    private ProviderInfo providerInfo;

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public ProviderInfo getProviderInfo() {
        return providerInfo;
    }

    public void setProviderInfo(ProviderInfo providerInfo) {
        this.providerInfo = providerInfo;
    }
}
