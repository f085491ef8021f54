/*
 * Describes a fare's baggage allowance as check-in and cabin text plus a list of extra-charge
 * lines, and converts it to and from a JSON object under fixed keys. A fare counts as
 * hand-baggage-only when it has no check-in text.
 */
package com.jalrono.sdk.flight.base.entity;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaggageInfo implements Serializable, Cloneable {
    /**
     * These key names are shared by toJsonObject and fromJsonObject. Renaming one breaks reading
     * data that was written earlier.
     */
    private static final String KEY_CHECKIN_BAGGAGE = "checkinLuggage";
    private static final String KEY_CABIN_BAGGAGE = "handLuggage";
    private static final String KEY_EXTRA_BAGGAGE = "extraChargesPerkg";
    private String checkinBaggageInfo;
    private String cabinBaggageInfo;
    private List<String> extraBaggageInfoList;

    /**
     * Starts empty so toJsonObject can loop over the list without a null check.
     */
    public BaggageInfo() {
        extraBaggageInfoList = new ArrayList<>();
    }

    public String getCheckinBaggageInfo() {
        return checkinBaggageInfo;
    }

    public void setCheckinBaggageInfo(String checkinBaggageInfo) {
        this.checkinBaggageInfo = checkinBaggageInfo;
    }

    public String getCabinBaggageInfo() {
        return cabinBaggageInfo;
    }

    public void setCabinBaggageInfo(String cabinBaggageInfo) {
        this.cabinBaggageInfo = cabinBaggageInfo;
    }

    public List<String> getExtraBaggageInfoList() {
        return extraBaggageInfoList;
    }

    public void setExtraBaggageInfoList(List<String> extraBaggageInfoList) {
        this.extraBaggageInfoList = extraBaggageInfoList;
    }

    /**
     * Decided by the check-in text alone; the cabin text is not consulted.
     */
    public boolean isHandBaggageOnly() {
        return StringUtils.isEmpty(checkinBaggageInfo);
    }

    /**
     * super.clone makes a shallow copy, so the clone shares the same extraBaggageInfoList object
     * as the original, and changing that list through one changes the other. The class implements
     * Cloneable, so the catch branch and its null result are not expected to run.
     */
    @Override
    public Object clone() {
        BaggageInfo cloned = null;
        try {
            cloned = (BaggageInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cloned;
    }

    /**
     * Serializes this object into a json object.
     *
     * @return Json object serialized from this object.
     * @throws JSONException
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonBaggage = new JSONObject();
        // With org.json, put with a null value removes the key, so unset check-in or cabin text is
        // simply absent from the output.
        jsonBaggage.put(KEY_CHECKIN_BAGGAGE, checkinBaggageInfo);
        jsonBaggage.put(KEY_CABIN_BAGGAGE, cabinBaggageInfo);
        // The list is copied element by element into a JSON array. An empty list yields an empty
        // array, not a missing key.
        JSONArray jsonArray = new JSONArray();
        for (String checkinBaggageInfo : extraBaggageInfoList) {
            jsonArray.put(checkinBaggageInfo);
        }
        jsonBaggage.put(KEY_EXTRA_BAGGAGE, jsonArray);

        return jsonBaggage;
    }

    /**
     * Deserialize a {@link BaggageInfo} object from a json object.
     *
     * @param jsonBaggage
     * @return {@link BaggageInfo} object deserialized from the json object
     * @throws JSONException
     */
    public static BaggageInfo fromJsonObject(JSONObject jsonBaggage) throws JSONException {
        BaggageInfo baggageInfo = new BaggageInfo();
        // Each key is read only if present, so a missing key leaves the field at its default: null
        // for the two texts and the empty list for extras.
        if (JsonUtils.hasValue(jsonBaggage, KEY_CHECKIN_BAGGAGE)) {
            baggageInfo.setCheckinBaggageInfo(JsonUtils.getString(jsonBaggage, KEY_CHECKIN_BAGGAGE));
        }
        if (JsonUtils.hasValue(jsonBaggage, KEY_CABIN_BAGGAGE)) {
            baggageInfo.setCabinBaggageInfo(JsonUtils.getString(jsonBaggage, KEY_CABIN_BAGGAGE));
        }
        if (JsonUtils.hasValue(jsonBaggage, KEY_EXTRA_BAGGAGE)) {
            JSONArray jsonExtraBaggageArray = JsonUtils.getJsonArray(jsonBaggage, KEY_EXTRA_BAGGAGE);
            // Sized to the array length so the list does not need to grow while it is filled.
            List<String> extraBaggageInfo = new ArrayList<>(jsonExtraBaggageArray.length());
            for (int i = 0; i < jsonExtraBaggageArray.length(); i++) {
                extraBaggageInfo.add(jsonExtraBaggageArray.getString(i));
            }
            baggageInfo.setExtraBaggageInfoList(extraBaggageInfo);
        }

        return baggageInfo;
    }
}
