/*
 * Describes one value to be placed into a check-in script: which trip datum to read, the script
 * field that receives it, and an optional format. parse builds an instance from a JSON object.
 * getFieldValue later reads the value from a FlightItinerary, falling back to SharedPreferences
 * for names and email when the trip lacks them. Departure fields come from the trip's current
 * segment, which is chosen relative to the current time.
 */
package com.jalrono.sdk.flight.base.entity.trip;

import android.content.SharedPreferences;
import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class helps to encapsulate details of any input field that needs to be injected in Checkin JS
 */
@Keep
public class FlightCheckinField {
    /**
     * field to be sent to JS
     */
    private FlightCheckinFieldEnum field;
    /**
     * field name in JS where value should be injected
     */
    private String jsField;
    /**
     * Optional pattern: for DEPART_CITY a String.format pattern that takes the origin first and
     * the airport code second; for the three date fields a date pattern. It is null when the JSON
     * has no format key.
     */
    private String format;


    public FlightCheckinFieldEnum getField() {
        return field;
    }

    public void setField(FlightCheckinFieldEnum field) {
        this.field = field;
    }

    public String getJsField() {
        return jsField;
    }

    public void setJsField(String jsField) {
        this.jsField = jsField;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public FlightCheckinFieldEnum getFieldType(String field) {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that is
        // not one of the constants below.
        return FlightCheckinFieldEnum.valueOf(field);

    }

    public enum FlightCheckinFieldEnum {
        PNR, FIRST_NAME, LAST_NAME, DEPART_APT, DEPART_CITY,
        DEPART_DAY, DEPART_MONTH, DEPART_DATE, EMAIL
    }

    public static FlightCheckinField parse(JSONObject obj) throws JSONException {
        FlightCheckinField temp = new FlightCheckinField();
        // field and jsField are required, so a missing key throws JSONException; format is read
        // only when present.
        temp.setField(temp.getFieldType(obj.getString("field")));
        if (obj.has("format")) {
            temp.setFormat(obj.getString("format"));
        }
        temp.setJsField(obj.getString("jsField"));
        return temp;
    }

    public String getFieldValue(FlightItinerary trip, SharedPreferences preferences) {

        String value;
        switch (getField()) {

            case PNR:
                value = trip.getPnr();
                break;

            case FIRST_NAME:
                // The trip's own value wins when non-empty; otherwise the value stored under the
                // enum name, for example the key FIRST_NAME, is used, and an empty string when
                // nothing is stored.
                if (StringUtils.isNotEmpty(trip.getFirstName()))
                    value = trip.getFirstName();
                else
                    value = preferences.getString(FlightCheckinFieldEnum.FIRST_NAME.name(), "");
                break;

            case LAST_NAME:
                if (StringUtils.isNotEmpty(trip.getLastName()))
                    value = trip.getLastName();
                else
                    value = preferences.getString(FlightCheckinFieldEnum.LAST_NAME.name(), "");
                break;

            case EMAIL:
                if (StringUtils.isNotEmpty(trip.getEmail()))
                    value = trip.getEmail();
                else
                    value = preferences.getString(FlightCheckinFieldEnum.EMAIL.name(), "");
                break;


            case DEPART_APT:
                // Depart fields read the segment chosen by getCurrentTripSegment, the first one
                // whose updated departure or arrival is still ahead.
                value = trip.getCurrentTripSegment().getDepartAirportCode();
                break;

            case DEPART_CITY:
                // With a format, origin and airport code are combined into one value
                if (StringUtils.isNotEmpty(getFormat()))
                    value = String.format(Locale.ENGLISH, getFormat(), trip.getCurrentTripSegment().getOrigin(),
                            trip.getCurrentTripSegment().getDepartAirportCode());
                else
                    value = trip.getCurrentTripSegment().getOrigin();
                break;

            // The three date cases share one branch: with a format, the segment's actual departure
            // is formatted by it, so the pattern alone decides whether day, month or full date
            // comes out. Without a format they fall through to default and yield an empty string.
            case DEPART_DAY:
            case DEPART_MONTH:
            case DEPART_DATE:
                if (StringUtils.isNotEmpty(getFormat())) {
                    value = DateUtils.formatDateOrNull(trip.getCurrentTripSegment().getActualDeparture(), getFormat());
                    break;
                }

            default:
                value = "";
                break;
        }

        return value;
    }
}
