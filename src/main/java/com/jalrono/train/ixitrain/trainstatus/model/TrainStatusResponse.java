/*
 * Pairs a raw org.json JSONObject with a TrainStatus in one final holder. Unlike the TrainStatus
 * it carries, this holder does not implement Serializable.
 */
package com.jalrono.train.ixitrain.trainstatus.model;

import org.json.JSONObject;

public final class TrainStatusResponse
{
    private JSONObject json;
    
    private TrainStatus trainStatus;

    public JSONObject getJson()
    {
        return json;
    }

    public void setJson(JSONObject json)
    {
        this.json = json;
    }

    public TrainStatus getTrainStatus()
    {
        return trainStatus;
    }

    public void setTrainStatus(TrainStatus trainStatus)
    {
        this.trainStatus = trainStatus;
    }

}
