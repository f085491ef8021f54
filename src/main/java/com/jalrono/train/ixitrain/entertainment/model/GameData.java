/*
 * Game record built by Gson straight from a JSON object, filling the inherited fields whose names
 * match the JSON keys.
 */
package com.jalrono.train.ixitrain.entertainment.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import org.json.JSONObject;

@Keep
public class GameData extends AbstractGameData {

    public static GameData fromJsonObject(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), GameData.class);
    }
}
