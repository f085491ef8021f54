/*
 * Carries a request to cancel chosen seats of one booking, and turns it into a JSON object whose
 * seat list is built from each BusSeat's own toJson.
 */
package com.jalrono.lib.bus.booking.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCancelRequest implements Serializable
{
    private static final long serialVersionUID = 8570184874834966755L;

    private int providerId;

    private String ixiTransactionId;

    private List<BusSeat> busSeats;

    public BusCancelRequest()
    {

    }

    public BusCancelRequest(int providerId, String ixiTransactionId,
        List<BusSeat> cancelledSeats)
    {
        this.providerId = providerId;
        this.ixiTransactionId = ixiTransactionId;
        this.busSeats = cancelledSeats;
    }
    
    /**
     * providerId is written as a string, and the seats go under the key "cancelledSeats". busSeats
     * must be non-null, and only the three-argument constructor sets it, since the class has no
     * setter.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject object = new JSONObject();
        
        object.put("providerId", String.valueOf(providerId));
        object.put("ixiTransactionId", ixiTransactionId);

        JSONArray array = new JSONArray();
        for (BusSeat busSeat : busSeats)
        {
            array.put(busSeat.toJson());
        }
        object.put("cancelledSeats", array);
        
        return object;
    }
}
