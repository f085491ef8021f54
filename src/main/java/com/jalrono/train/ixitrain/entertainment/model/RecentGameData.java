/*
 * Game record that also stores when it was opened, saved as epoch milliseconds. It is built either
 * by copying another game record or by Gson parsing a JSON object.
 */
package com.jalrono.train.ixitrain.entertainment.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.json.JSONObject;

@Keep
public class RecentGameData extends AbstractGameData {

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date openDate;

    public RecentGameData() {

    }

    /**
     * Copies each field by reference, so the categories list is shared with the source record,
     * then stamps openDate with the current time.
     */
    public RecentGameData(AbstractGameData abstractGameData) {
        this.code = abstractGameData.getCode();
        this.url = abstractGameData.getUrl();
        this.name = abstractGameData.getName();
        this.cover = abstractGameData.getCover();
        this.categories = abstractGameData.getCategories();
        openDate = new Date();
    }

    public static RecentGameData fromJsonObject(JSONObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), RecentGameData.class);
    }

}
