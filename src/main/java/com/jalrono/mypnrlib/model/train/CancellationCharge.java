package com.jalrono.mypnrlib.model.train;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cancellation charge of a train booking by time before departure: each slab holds the hours
 * before departure from which it applies and the amount. Stored as JSON ({@code CancellationChargePersister}).
 */
public class CancellationCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Slabs as {hoursBefore, amount}, the largest hoursBefore first. */
    private final List<int[]> slabs = new ArrayList<>();

    public static CancellationCharge fromJsonObject(JSONObject json) throws JSONException {
        CancellationCharge charge = new CancellationCharge();
        JSONArray slabs = json.getJSONArray("slabs");
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            charge.slabs.add(new int[] {slab.getInt("hoursBefore"), slab.getInt("amount")});
        }
        return charge;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONArray array = new JSONArray();
        for (int[] slab : slabs) {
            array.put(new JSONObject().put("hoursBefore", slab[0]).put("amount", slab[1]));
        }
        return new JSONObject().put("slabs", array);
    }

    /** The amount charged when cancelling this many hours before departure, or null past the last slab. */
    public Integer getCharge(double hoursBeforeDeparture) {
        for (int[] slab : slabs) {
            if (hoursBeforeDeparture >= slab[0]) {
                return slab[1];
            }
        }
        return null;
    }
}
