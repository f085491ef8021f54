/*
 * Loads seat availability for one train, journey date and class pair in the background, turns each
 * returned day into prediction rows, then fetches confirmation chances for those rows from the
 * prediction service and merges them in. Control runs from loadAvailability through
 * buildPredictionRequest, fetchPredictions and buildPredictionDays into applyPredictions. Results
 * are written back into the Train passed to the constructor, whose status map and prediction map
 * are keyed by class code, "#" and the class to book. The same Train object is returned.
 */
package com.jalrono.train.ixitrain.tasks;

import android.os.AsyncTask;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequestItem;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;
import com.jalrono.train.ixitrain.model.Availability;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.jalrono.train.ixitrain.model.PnrPredictionListItem;
import com.jalrono.train.ixitrain.model.PnrPredictionResponseDay;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.TrainAvailabilityService;
import com.jalrono.train.ixitrain.util.TrainUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainAvailabilityPredictionTask extends AsyncTask<Object, Void, Train> {

    private Date journeyDate;
    private Train train;
    /**
     * All three fields are set once in the constructor and read by loadAvailability. currentClass
     * is the second half of every map key this task writes.
     */
    private String currentClass;

    @Override
    protected Train doInBackground(Object... params) {
        return loadAvailability(params);
    }

    public TrainAvailabilityPredictionTask(Train train, String classToBook, Date journeyDate) {
        this.train = train;
        this.currentClass = classToBook;
        this.journeyDate = journeyDate;
    }

    /**
     * args is not read, because all input comes from the constructor. A response with at least one
     * row marks the selected class key RESULT before predictions are fetched, so a failed
     * prediction call still leaves that key as RESULT while its rows become ERROR. A null or empty
     * response marks that key ERROR instead.
     */
    protected Train loadAvailability(Object... args) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(journeyDate);
        Map<String, RequestStatus> availabilityRequestMap;
        // An existing status map is reused, so entries that earlier runs wrote for other class
        // pairs are kept.
        if (train.getAvailabilityStatusMap() != null) {
            availabilityRequestMap = train.getAvailabilityStatusMap();
        } else {
            availabilityRequestMap = new HashMap<String, RequestStatus>();
        }
        // Calendar months start at 0, so 1 is added. Day and month are sent unpadded, so day 5 of
        // month index 2 goes out as "5" and "3".
        AvailabilityResponse response =
            TrainAvailabilityService.fetchAvailability(
                train.getTrainNumber(), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
                String.valueOf(calendar.get(Calendar.MONTH) + 1), train.getBoard(),
                train.getDeBoard(), train.getSelectedClass(), currentClass
            );

        if (response != null && response.getTrainAvlList() != null
            && response.getTrainAvlList().size() > 0) {

            availabilityRequestMap.put(
                train.getSelectedClass() + "#" + currentClass, RequestStatus.RESULT
            );
            PnrPredictionRequest request = buildPredictionRequest(train, response);
            ArrayList<PnrPredictionResponse> responses = fetchPredictions(request);
            ArrayList<PnrPredictionResponseDay> predictions = new ArrayList<>();
            predictions.addAll(buildPredictionDays(response));
            // With no prediction results, every row is marked ERROR; otherwise rows are matched by
            // date and class.
            if (responses != null && responses.size() > 0) {
                applyPredictions(predictions, responses, false);

            } else {
                applyPredictions(predictions, responses, true);
            }

            if (predictions.size() > 0) {
                // Map keys come from the first day's items, whose booking classes are the
                // two-character codes taken from the first availability row. Every key points at
                // the same full predictions list.
                PnrPredictionResponseDay dateItem = predictions.get(0);
                PnrPredictionListItem predictionItem;
                if (dateItem.getPnrPredictionListItems().size() > 0) {
                    predictionItem = dateItem.getPnrPredictionListItems().get(0);
                    Map<String, ArrayList<PnrPredictionResponseDay>> predictionMap;
                    if (train.getPredictionAvailabilityMap() != null) {
                        predictionMap = train.getPredictionAvailabilityMap();
                    } else {
                        predictionMap = new HashMap<>();
                    }
                    predictionMap.put(
                        predictionItem.getBookingClass() + "#" + currentClass, predictions
                    );
                    train.setPredictionAvailabilityMap(predictionMap);
                    availabilityRequestMap.put(
                        predictionItem.getBookingClass() + "#" + currentClass, RequestStatus.RESULT
                    );
                }
                // The prediction map is non-null here, because a second item implies a first one,
                // and the block above set the map on the train.
                if (dateItem.getPnrPredictionListItems().size() > 1) {
                    predictionItem = dateItem.getPnrPredictionListItems().get(1);
                    train.getPredictionAvailabilityMap().put(
                        predictionItem.getBookingClass() + "#" + currentClass, predictions
                    );
                    availabilityRequestMap.put(
                        predictionItem.getBookingClass() + "#" + currentClass, RequestStatus.RESULT
                    );
                }
            } 
            train.setAvailabilityStatusMap(availabilityRequestMap);
            return train;
        } else {
            availabilityRequestMap.put(
                train.getSelectedClass() + "#" + currentClass, RequestStatus.ERROR
            );
            train.setAvailabilityStatusMap(availabilityRequestMap);
            return train;
        }
    }

    /**
     * Groups responses by journey date, then gives every item a status. An item gets ERROR when
     * isError is set, when no response has its travel date, or when no response on that date has
     * the same class ignoring case; otherwise it gets RESULT with that response's confirmation
     * chance. For example, responses on day D for classes X and Y make an item on D with class "y"
     * a RESULT carrying Y's chance, while an item on day E stays ERROR. Date keys compare with
     * Date.equals, which works because both sides are parsed with the same dd-MM-yyyy pattern.
     */
    private void applyPredictions(
        ArrayList<PnrPredictionResponseDay> predictions, ArrayList<PnrPredictionResponse> responses,
        boolean isError
    ) {
        Map<Date, ArrayList<PnrPredictionResponse>> predictionResponsesMap = new HashMap<>();
        // responses is only iterated when not in error mode, so null is allowed there.
        if (!isError) {
            for (PnrPredictionResponse singlePredictionResponse : responses) {
                if (predictionResponsesMap
                    .containsKey(singlePredictionResponse.getJourneyDate())) {
                    predictionResponsesMap.get(singlePredictionResponse.getJourneyDate()).add(
                        singlePredictionResponse
                    );
                } else {
                    ArrayList<PnrPredictionResponse> predictionResponses = new ArrayList<>();
                    predictionResponses.add(singlePredictionResponse);
                    predictionResponsesMap.put(
                        singlePredictionResponse.getJourneyDate(), predictionResponses
                    );
                }
            }
        }

        for (PnrPredictionResponseDay predictionDays : predictions) {
            for (int k = 0; k < predictionDays.getPnrPredictionListItems().size(); k++) {
                PnrPredictionListItem singlePredictionItem =
                    predictionDays.getPnrPredictionListItems().get(k);

                if (isError) {
                    singlePredictionItem.setStatus(RequestStatus.ERROR);
                    continue;
                }
                if (predictionResponsesMap.containsKey(
                    singlePredictionItem.getTravelDate()
                )) {
                    // The item is set to ERROR first, so it stays ERROR when no response on its
                    // date has a matching class.
                    singlePredictionItem.setStatus(RequestStatus.ERROR);

                    for (PnrPredictionResponse temp : predictionResponsesMap
                        .get(singlePredictionItem.getTravelDate())) {
                        if (singlePredictionItem.getBookingClass().equalsIgnoreCase(
                            temp.getJourneyClass()
                        )) {
                            singlePredictionItem.setStatus(RequestStatus.RESULT);
                            singlePredictionItem.setPrediction(temp.getConfirmationChance());
                            // If several responses share a date and class, the first one wins.
                            break;
                        }
                    }
                } else {
                    singlePredictionItem.setStatus(RequestStatus.ERROR);
                }
            }
        }
    }

    /**
     * Posts the request JSON as the form field data to the prediction URL and parses the reply. It
     * returns null when the reply is missing, its top-level e flag is true, it has no predictions
     * array, or an IOException or JSONException occurs, including one from a non-object element in
     * the array. Other runtime exceptions are not caught here.
     */
    private ArrayList<PnrPredictionResponse> fetchPredictions(PnrPredictionRequest request) {
        JSONObject responseJson;
        try {
            RequestBody requestBody =
                new FormEncodingBuilder().add("data", request.getRequestJson().toString()).build();
            Request httpRequest =
                CacheManager.getInstance().newRequestBuilder(TrainUrls.getPnrPredictionUrl()).post(requestBody).build();

            responseJson = CacheManager.getInstance().fetch(JSONObject.class, httpRequest);
            if (responseJson != null && !JsonUtils.getBoolean(responseJson, "e")) {
                JSONArray predictionJsonArray = JsonUtils.getJsonArray(responseJson, "predictions");
                if (predictionJsonArray == null) {
                    return null;
                }
                ArrayList<PnrPredictionResponse> responses = new ArrayList<>();
                JSONObject singlePredictionJson;
                for (int i = 0; i < predictionJsonArray.length(); i++) {
                    singlePredictionJson = predictionJsonArray.getJSONObject(i);
                    PnrPredictionResponse pnrPredictionResponse = new PnrPredictionResponse();
                    pnrPredictionResponse.setError(JsonUtils.getBoolean(singlePredictionJson, "e"));
                    // Entries flagged e get only their error flag and message text set. Class,
                    // date, chance, color and current status are read only for the other entries.
                    if (!pnrPredictionResponse.isError()) {
                        pnrPredictionResponse.setColor(
                            JsonUtils.getString(singlePredictionJson, "color")
                        );
                        pnrPredictionResponse.setConfirmationChance(
                            JsonUtils.getNumber(
                                singlePredictionJson, "confirmChance"
                            )
                        );
                        pnrPredictionResponse.setCurrentStatus(
                            JsonUtils.getString(
                                singlePredictionJson, "currentStatus"
                            )
                        );
                        pnrPredictionResponse.setJourneyClass(
                            JsonUtils.getString(
                                singlePredictionJson, "class"
                            )
                        );
                        pnrPredictionResponse.setJourneyDate(
                            DateUtils.parseDateOrNull(
                                "dd-MM-yyyy",
                                JsonUtils.getString(singlePredictionJson, "date")
                            )
                        );
                    }
                    pnrPredictionResponse.setMessageText(
                        JsonUtils.getString(singlePredictionJson, "text")
                    );
                    responses.add(pnrPredictionResponse);
                }
                return responses;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Row 0 supplies the class codes and adds no item. Each later row adds an item for the first
     * class and, when its second value is non-empty, another for the second class, each with the
     * raw date string and the seat text as its current status. Three rows with both classes
     * therefore give four items. The first row's C1 value must have at least two characters, or
     * substring throws out of doInBackground.
     */
    private PnrPredictionRequest buildPredictionRequest(
        Train train, AvailabilityResponse response
    ) {
        PnrPredictionRequest predictionRequest = new PnrPredictionRequest();
        predictionRequest.setTrainNumber(train.getTrainNumber());
        // The booking time is the moment the request is built.
        predictionRequest.setBookingTime(new Date(System.currentTimeMillis()));
        predictionRequest.setSource(train.getBoard());
        predictionRequest.setDestination(train.getDeBoard());
        ArrayList<PnrPredictionRequestItem> predictionRequestItems = new ArrayList<>();

        String c1ClassName = "";
        String c2ClassName = "";
        for (int i = 0; i < response.getTrainAvlList().size(); i++) {
            Availability item = response.getTrainAvlList().get(i);
            if (i == 0) {
                // The first row carries the class codes in its last two characters
                c1ClassName =
                    item.getC1Avl().substring(
                        item.getC1Avl().length() - 2, item.getC1Avl().length()
                    );
                if (StringUtils.isNotEmpty(item.getC2Avl())) {
                    c2ClassName =
                        item.getC2Avl().substring(
                            item.getC2Avl().length() - 2, item.getC2Avl().length()
                        );
                }
            } else {
                PnrPredictionRequestItem requestItem = new PnrPredictionRequestItem();
                requestItem.setBookingClass(c1ClassName);
                requestItem.setCurrentStatus(item.getC1Avl());
                requestItem.setTravelDate(item.getDate());
                predictionRequestItems.add(requestItem);
                if (StringUtils.isNotEmpty(item.getC2Avl())) {
                    requestItem = new PnrPredictionRequestItem();
                    requestItem.setBookingClass(c2ClassName);
                    requestItem.setCurrentStatus(item.getC2Avl());
                    requestItem.setTravelDate(item.getDate());
                    predictionRequestItems.add(requestItem);
                }
            }
        }
        predictionRequest.setItems(predictionRequestItems);

        return predictionRequest;
    }

    /**
     * Walks the rows the same way as buildPredictionRequest, so each later availability row
     * becomes one day holding one or two items in the same class order, all starting as REQUESTED.
     * Travel dates are parsed here with dd-MM-yyyy, the same pattern fetchPredictions uses for
     * response dates, so applyPredictions can match them.
     */
    private ArrayList<PnrPredictionResponseDay> buildPredictionDays(AvailabilityResponse response) {
        ArrayList<PnrPredictionResponseDay> predictionItems = new ArrayList<>();
        String c1ClassName = "";
        String c2ClassName = "";
        for (int i = 0; i < response.getTrainAvlList().size(); i++) {
            Availability item = response.getTrainAvlList().get(i);

            if (i == 0) {
                // The first row carries the class codes in its last two characters
                c1ClassName =
                    item.getC1Avl().substring(
                        item.getC1Avl().length() - 2, item.getC1Avl().length()
                    );

                if (StringUtils.isNotEmpty(item.getC2Avl())) {
                    c2ClassName =
                        item.getC2Avl().substring(
                            item.getC2Avl().length() - 2, item.getC2Avl().length()
                        );
                }
            } else {
                ArrayList<PnrPredictionListItem> predictionListItems = new ArrayList<>();
                PnrPredictionListItem predictionListItem = new PnrPredictionListItem();
                predictionListItem.setBookingClass(c1ClassName);
                predictionListItem.setSeatStatus(item.getC1Avl());
                predictionListItem.setTravelDate(
                    DateUtils.parseDateOrNull(
                        "dd-MM-yyyy", item.getDate()
                    )
                );
                predictionListItem.setStatus(RequestStatus.REQUESTED);
                predictionListItems.add(predictionListItem);

                if (StringUtils.isNotEmpty(item.getC2Avl())) {
                    predictionListItem = new PnrPredictionListItem();
                    predictionListItem.setBookingClass(c2ClassName);
                    predictionListItem.setSeatStatus(item.getC2Avl());
                    predictionListItem.setTravelDate(
                        DateUtils.parseDateOrNull(
                            "dd-MM-yyyy", item.getDate()
                        )
                    );
                    predictionListItem.setStatus(RequestStatus.REQUESTED);
                    predictionListItems.add(predictionListItem);
                }

                PnrPredictionResponseDay responseDay = new PnrPredictionResponseDay();
                responseDay.setPnrPredictionListItems(predictionListItems);
                predictionItems.add(responseDay);

            }
        }

        return predictionItems;
    }
}
