package com.jalrono.mypnrlib.pnrprediction.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a confirmation prediction is asked for: the PNR's train, journey, class and each
 * passenger's current status.
 */
public class PnrPredictionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pnr;
    private String trainNumber;
    private String boardingStationCode;
    private String deboardingStationCode;
    private String journeyDate;
    private String fareClass;
    private ArrayList<String> statuses = new ArrayList<>();

    public PnrPredictionRequest(String pnr, String trainNumber, String boardingStationCode,
                                String deboardingStationCode, String journeyDate, String fareClass,
                                ArrayList<String> statuses) {
        this.pnr = pnr;
        this.trainNumber = trainNumber;
        this.boardingStationCode = boardingStationCode;
        this.deboardingStationCode = deboardingStationCode;
        this.journeyDate = journeyDate;
        this.fareClass = fareClass;
        this.statuses = statuses;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("pnr", pnr).put("trainNumber", trainNumber)
                .put("boardingStationCode", boardingStationCode).put("deboardingStationCode", deboardingStationCode)
                .put("journeyDate", journeyDate).put("fareClass", fareClass).put("statuses", new JSONArray(statuses));
    }
}
