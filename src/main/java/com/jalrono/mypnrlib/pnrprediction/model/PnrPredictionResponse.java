package com.jalrono.mypnrlib.pnrprediction.model;

import com.jalrono.lib.utils.DateUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * The prediction for one passenger: the chance of confirmation (0 to 1) and its text; an error when
 * there is nothing to predict (e.g. the passenger is confirmed).
 */
public class PnrPredictionResponse {

    private final boolean error;
    private final double confirmationChance;
    private final String messageText;
    private final Date journeyDate;
    private final String journeyClass;
    private final String currentStatus;

    public PnrPredictionResponse(JSONObject json) {
        error = json.optBoolean("error", true);
        confirmationChance = json.optDouble("confirmationChance", 0);
        messageText = json.optString("messageText", null);
        journeyDate = DateUtils.parseDateOrNull("dd-MM-yyyy", json.optString("journeyDate", null));
        journeyClass = json.optString("journeyClass", null);
        currentStatus = json.optString("currentStatus", null);
    }

    public boolean isError() {
        return error;
    }

    public double getConfirmationChance() {
        return confirmationChance;
    }

    public String getMessageText() {
        return messageText;
    }

    public Date getJourneyDate() {
        return journeyDate;
    }

    public String getJourneyClass() {
        return journeyClass;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }
}
