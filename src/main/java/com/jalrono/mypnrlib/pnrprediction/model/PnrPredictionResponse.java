package com.jalrono.mypnrlib.pnrprediction.model;

import org.json.JSONObject;

/**
 * The prediction for one passenger: the chance of confirmation (0 to 1) and its text; an error when
 * there is nothing to predict (e.g. the passenger is confirmed).
 */
public class PnrPredictionResponse {

    private final boolean error;
    private final double confirmationChance;
    private final String messageText;

    public PnrPredictionResponse(JSONObject json) {
        error = json.optBoolean("error", true);
        confirmationChance = json.optDouble("confirmationChance", 0);
        messageText = json.optString("messageText", null);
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
}
