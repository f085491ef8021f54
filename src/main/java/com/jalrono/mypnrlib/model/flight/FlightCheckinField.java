/*
 * Describes one value for a check-in form: which itinerary field it comes from, the jsField it
 * targets, and an optional format. parse builds it from JSON. getFieldValue then reads the value
 * from a FlightItinerary. It falls back to SharedPreferences for names and email, and applies the
 * format to the departure city and date fields.
 */
package com.jalrono.mypnrlib.model.flight;

import android.content.SharedPreferences;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightCheckinField {

    private FlightCheckinFieldEnum field;

    private String jsField;

    /**
     * Null when the JSON has no format key. For DEPART_CITY it is a String.format pattern taking
     * origin then airport code. For date fields it is a DateUtils pattern.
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

    /**
     * Enum.valueOf needs an exact, case-sensitive name. An unknown name throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public FlightCheckinFieldEnum getFieldType(String fieldType) {
        return FlightCheckinFieldEnum.valueOf(fieldType);
    }

    public static FlightCheckinField parse(JSONObject jsonObject) throws JSONException {
        FlightCheckinField flightCheckinField = new FlightCheckinField();
        // field and jsField are required, because getString throws JSONException on a missing key.
        // format is read only when present.
        flightCheckinField.setField(flightCheckinField.getFieldType(jsonObject.getString("field")));
        if (jsonObject.has("format")) {
            flightCheckinField.setFormat(jsonObject.getString("format"));
        }
        flightCheckinField.setJsField(jsonObject.getString("jsField"));
        return flightCheckinField;
    }

    public String getFieldValue(FlightItinerary flightItinerary, SharedPreferences preferences) {
        String fieldValue;

        switch (getField()) {
            case PNR:
                fieldValue = flightItinerary.getPnr();
                break;
            case FIRST_NAME:
                // The itinerary value wins. If it is empty, the preference stored under the enum
                // name, such as "FIRST_NAME", is used, and otherwise an empty string.
                fieldValue = StringUtils.isNotEmpty(flightItinerary.getFirstName()) ?
                        flightItinerary.getFirstName() :
                        preferences.getString(FlightCheckinFieldEnum.FIRST_NAME.name(), "");
                break;
            case LAST_NAME:
                fieldValue = StringUtils.isNotEmpty(flightItinerary.getLastName()) ?
                        flightItinerary.getLastName() :
                        preferences.getString(FlightCheckinFieldEnum.LAST_NAME.name(), "");
                break;
            case EMAIL:
                fieldValue = StringUtils.isNotEmpty(flightItinerary.getEmail()) ?
                        flightItinerary.getEmail() :
                        preferences.getString(FlightCheckinFieldEnum.EMAIL.name(), "");
                break;
            case DEPART_APT:
                // This case and the ones below read getCurrentTripSegment(), so they need the
                // itinerary to have a current segment.
                fieldValue = flightItinerary.getCurrentTripSegment().getDepartAirportCode();
                break;
            case DEPART_CITY:
                if (StringUtils.isNotEmpty(getFormat())) {
                    // For example, format "%s (%s)" with origin Delhi and code DEL gives "Delhi
                    // (DEL)". Locale.ENGLISH keeps the output the same across device locales.
                    fieldValue = String.format(Locale.ENGLISH, getFormat(), flightItinerary.getCurrentTripSegment().getOrigin(),
                            flightItinerary.getCurrentTripSegment().getDepartAirportCode());
                } else {
                    fieldValue = flightItinerary.getCurrentTripSegment().getOrigin();
                }
                break;
            case DEPART_DAY:
            case DEPART_MONTH:
            case DEPART_DATE:
                // Day, month and date all format the same actual departure time; only the pattern
                // tells them apart.
                if (StringUtils.isNotEmpty(getFormat())) {
                    fieldValue = DateUtils.formatDate(flightItinerary.getCurrentTripSegment().getActualDeparture(), getFormat());
                    break;
                }
            // A date case with no format falls through to here and yields an empty string.
            default:
                fieldValue = "";
                break;
        }
        return fieldValue;
    }

    public enum FlightCheckinFieldEnum {
        PNR,
        FIRST_NAME,
        LAST_NAME,
        DEPART_APT,
        DEPART_CITY,
        DEPART_DAY,
        DEPART_MONTH,
        DEPART_DATE,
        EMAIL
    }
}
