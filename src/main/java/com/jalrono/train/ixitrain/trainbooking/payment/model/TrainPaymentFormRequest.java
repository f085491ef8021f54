package com.jalrono.train.ixitrain.trainbooking.payment.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Asks the server for the payment of a trip: the product, the gateways offered, the Jalrono money used. */
public class TrainPaymentFormRequest {

    private final String product;
    private final String tripId;
    private final List<String> gateways;
    private final long jalronoMoneyUsed;
    private final long jalronoMoneyMaxUsed;

    public TrainPaymentFormRequest(String product, String tripId, List<String> gateways, long jalronoMoneyUsed,
                                   long jalronoMoneyMaxUsed) {
        this.product = product;
        this.tripId = tripId;
        this.gateways = gateways;
        this.jalronoMoneyUsed = jalronoMoneyUsed;
        this.jalronoMoneyMaxUsed = jalronoMoneyMaxUsed;
    }

    public String getTripId() {
        return tripId;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("product", product).put("tripId", tripId).put("supportedGateways", new JSONArray(gateways))
                .put("jalronoMoneyUsed", jalronoMoneyUsed).put("jalronoMoneyMaxUsed", jalronoMoneyMaxUsed);
    }
}
