package com.jalrono.mypnrlib.pnrprediction.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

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
    private Date bookingTime;
    private ArrayList<PnrPredictionRequestItem> items;

    /** A request for seat-availability cells: set the train, stations, booking time and items. */
    public PnrPredictionRequest() {
    }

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

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setBookingTime(Date bookingTime) {
        this.bookingTime = bookingTime;
    }

    public void setSource(String source) {
        this.boardingStationCode = source;
    }

    public void setDestination(String destination) {
        this.deboardingStationCode = destination;
    }

    public ArrayList<PnrPredictionRequestItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PnrPredictionRequestItem> items) {
        this.items = items;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONArray cells = new JSONArray();
        for (int i = 0; items != null && i < items.size(); i++) {
            cells.put(new JSONObject().put("bookingClass", items.get(i).getBookingClass())
                    .put("currentStatus", items.get(i).getCurrentStatus()).put("travelDate", items.get(i).getTravelDate()));
        }
        return new JSONObject().put("items", cells).put("bookingTime", bookingTime == null ? null : bookingTime.getTime()).put("pnr", pnr).put("trainNumber", trainNumber)
                .put("boardingStationCode", boardingStationCode).put("deboardingStationCode", deboardingStationCode)
                .put("journeyDate", journeyDate).put("fareClass", fareClass).put("statuses", new JSONArray(statuses));
    }
}
