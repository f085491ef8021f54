/*
 * Loads a bus seat map in the background for one bus, trip and journey date. loadInBackground
 * delegates to loadSeatLayout, which builds the request from the three constructor values, fetches
 * a JSON object through the shared CacheManager and hands it to parseSeatLayout. The parser groups
 * each deck's seats into a column-keyed map of row-keyed seat details built by parseSeatDetail,
 * and records grid dimensions on the BusSeatEntity. A fetch or parse failure yields null, so
 * loader consumers must treat null as no layout.
 */
package com.jalrono.lib.bus.search.task;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.BusSeatEntity;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusSeatLoader extends AsyncTaskLoader<BusSeatEntity> {


    public static final String TAG = BusSeatLoader.class.getSimpleName();
    /**
     * These three values are set once by the constructor and are the only inputs that select which
     * seat map is requested.
     */
    private String busId;
    private int tripId;
    private String journeyDate;

    public BusSeatLoader(Context context, String busId, int tripId, String journeyDate) {
        super(context);
        this.busId = busId;
        this.tripId = tripId;
        this.journeyDate = journeyDate;
    }

    @Override
    public BusSeatEntity loadInBackground() {
        return loadSeatLayout();
    }

    public BusSeatEntity loadSeatLayout() {
        // The value from seatMapUrl is the request address passed to the cache fetch, despite the
        // variable name; a null address skips the fetch and the method returns null.
        String responseString = BusUrls.seatMapUrl(busId, tripId, journeyDate);
        if (responseString != null) {
            JSONObject jsonObject;
            try {
                jsonObject = CacheManager.getInstance().fetch(JSONObject.class, responseString);
                return parseSeatLayout(jsonObject);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private BusSeatEntity parseSeatLayout(JSONObject result) {

        BusSeatEntity busSeatEntity = new BusSeatEntity();
        try {

            // A response without a data object produces a null entity via the else branch.
            if (result.has("data")) {
                JSONObject dataJson = result.getJSONObject("data");
                // The lower deck is required and a missing or JSON-null value returns null, while
                // the upper deck further down is optional.
                if (!dataJson.has("lowerDeckSeats") || dataJson.isNull("lowerDeckSeats")) {
                    return null;
                }
                JSONArray lowerDeckJson = dataJson.getJSONArray("lowerDeckSeats");
                // The -1 starting values make an empty seat array give a size of 1 + -1 = 0.
                int maxRowIndex = -1;
                int maxUpperRowIndex = -1;
                int maxUpperColumnIndex = -1;
                // Seats are grouped by column, then keyed by row within each column
                for (int i = 0; i < lowerDeckJson.length(); i++) {
                    JSONObject lowerDeckSeatJson = lowerDeckJson.getJSONObject(i);
                    BusSeatDetail seatDetail = parseSeatDetail(lowerDeckSeatJson);
                    maxRowIndex = JsonUtils.getInteger(lowerDeckSeatJson, "row") > maxRowIndex ?
                            JsonUtils.getInteger(lowerDeckSeatJson, "row") : maxRowIndex;
                    // Seats sharing a column go into one inner map, for example column 1 with rows
                    // 0 and 3 gives one entry holding keys 0 and 3; a repeated column and row pair
                    // replaces the earlier seat.
                    if (busSeatEntity.getLowerDeck().containsKey(seatDetail.getColumn())) {
                        busSeatEntity.getLowerDeck().get(seatDetail.getColumn()).put(seatDetail.getRow(), seatDetail);
                    } else {
                        Map<Integer, BusSeatDetail> columnSeat = new HashMap<>();
                        columnSeat.put(seatDetail.getRow(), seatDetail);
                        busSeatEntity.getLowerDeck().put(seatDetail.getColumn(), columnSeat);
                    }

                }
                // The lower column count is the number of distinct columns seen, but the row count
                // is the highest row index plus one, so columns 0 and 2 give 2 columns while rows
                // 0 and 2 give 3 rows.
                busSeatEntity.setNoOfLowerColumns(busSeatEntity.getLowerDeck().size());
                busSeatEntity.setNoOfLowerRows(1 + maxRowIndex);
                if (dataJson.has("upperDeckSeats") && !dataJson.isNull("upperDeckSeats")) {
                    JSONArray upperDeckJson = dataJson.getJSONArray("upperDeckSeats");
                    for (int i = 0; i < upperDeckJson.length(); i++) {
                        JSONObject upperDeckSeatJson = upperDeckJson.getJSONObject(i);
                        BusSeatDetail seatDetail = parseSeatDetail(upperDeckSeatJson);
                        maxUpperRowIndex = JsonUtils.getInteger(upperDeckSeatJson, "row") > maxUpperRowIndex ?
                                JsonUtils.getInteger(upperDeckSeatJson, "row") : maxUpperRowIndex;
                        maxUpperColumnIndex = JsonUtils.getInteger(upperDeckSeatJson, "column") > maxUpperColumnIndex ?
                                JsonUtils.getInteger(upperDeckSeatJson, "column") : maxUpperColumnIndex;
                        if (busSeatEntity.getUpperDeck().containsKey(seatDetail.getColumn())) {
                            busSeatEntity.getUpperDeck().get(seatDetail.getColumn()).put(seatDetail.getRow(), seatDetail);
                        } else {
                            Map<Integer, BusSeatDetail> columnSeat = new HashMap<>();
                            columnSeat.put(seatDetail.getRow(), seatDetail);
                            busSeatEntity.getUpperDeck().put(seatDetail.getColumn(), columnSeat);
                        }
                    }
                    // Unlike the lower deck, upper columns are counted as the highest column index
                    // plus one, so columns 0 and 2 give 3; with no upper deck these setters are
                    // not called.
                    busSeatEntity.setNoOfUpperColumns(1 + maxUpperColumnIndex);
                    busSeatEntity.setNoOfUpperRows(1 + maxUpperRowIndex);
                }
                if (!dataJson.has("pickupPoints") || dataJson.isNull("pickupPoints")) {
                    return busSeatEntity;
                }
                // Pickup points are not used; a malformed value still fails the parse
                dataJson.getJSONArray("pickupPoints");
            } else {
                busSeatEntity = null;
            }
        } catch (JSONException je) {
            // Any JSONException, such as a non-object array element or a non-array pickupPoints
            // value, discards the partly built entity and returns null.
            busSeatEntity = null;
        }
        return busSeatEntity;
    }

    /**
     * Copies each seat field through JsonUtils helpers; the column and row values it sets are the
     * keys parseSeatLayout uses to place the seat in a deck map.
     */
    private BusSeatDetail parseSeatDetail(JSONObject seatJson) {
        BusSeatDetail busSeatDetail = new BusSeatDetail();
        busSeatDetail.setSeatNumber(JsonUtils.getString(seatJson, "seatNumber"));
        busSeatDetail.setColumn(JsonUtils.getInteger(seatJson, "column"));
        busSeatDetail.setRow(JsonUtils.getInteger(seatJson, "row"));
        busSeatDetail.setSeatType(JsonUtils.getString(seatJson, "seatType"));
        busSeatDetail.setSeatStatus(JsonUtils.getString(seatJson, "seatStatus"));
        busSeatDetail.setGender(JsonUtils.getString(seatJson, "gender"));
        busSeatDetail.setSeatDeck(JsonUtils.getString(seatJson, "seatDeck"));

        busSeatDetail.setSeatFare(JsonUtils.getDouble(seatJson, "seatFare"));
        busSeatDetail.setServiceTax(JsonUtils.getDouble(seatJson, "serviceTax"));
        busSeatDetail.setOperatorServiceCharge(JsonUtils.getDouble(seatJson, "operatorServiceCharge"));
        busSeatDetail.setTotalFare(JsonUtils.getDouble(seatJson, "totalFare"));

        busSeatDetail.setOfferAmount(JsonUtils.getDouble(seatJson, "offerAmount"));
        busSeatDetail.setVerticalBerth(JsonUtils.getString(seatJson, "verticalBerth"));
        busSeatDetail.setReservedFor(JsonUtils.getString(seatJson, "reservedFor"));
        return busSeatDetail;
    }
}
