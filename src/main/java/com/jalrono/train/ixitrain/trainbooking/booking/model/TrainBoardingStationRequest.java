/*
 * Describes a boarding-station query for one train, route, class and travel date. Callers fill the
 * nested Builder's public fields, and build copies them into the private constructor. toJsonObject
 * turns the stored values into the request body.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model;

import androidx.annotation.Keep;

import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;

import com.jalrono.lib.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TrainBoardingStationRequest implements Serializable {

    private String trainCode;

    private String srcCode;

    private String destCode;

    private ReservationClass reservationClass;

    private Date travelDate;

    public Date getTravelDate() {
        return travelDate;
    }

    /**
     * reservationClass must be non-null, because only JSONException is caught and a null here
     * throws out of the method. A null trainCode, srcCode or destCode is not written as null:
     * JSONObject.put with a null value removes the key.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("trainCode", trainCode);
            jsonObject.put("srcCode", srcCode);
            jsonObject.put("destCode", destCode);
            jsonObject.put("reservationClass", reservationClass.getCode());
            // The date is written with a four-digit year, then a two-digit month and day, joined
            // by hyphens.
            jsonObject.put("travelDate", DateUtils.formatDate(travelDate, "yyyy-MM-dd"));

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers get an empty object rather than a partly
        // filled one.
        return new JSONObject();
    }

    private TrainBoardingStationRequest(String trainCode, String srcCode, String destCode,
                                        ReservationClass reservationClass, Date travelDate) {
        this.trainCode = trainCode;
        this.srcCode = srcCode;
        this.destCode = destCode;
        this.reservationClass = reservationClass;
        this.travelDate = travelDate;
    }

    /** Fields are public, as in the pre-book request's builder. */
    public static class Builder {

        public String trainCode;

        public String srcCode;

        public String destCode;

        public ReservationClass reservationClass;

        public Date travelDate;

        /**
         * Nothing is validated here, so a field left unset reaches the request as null.
         */
        public TrainBoardingStationRequest build() {
            return new TrainBoardingStationRequest(trainCode, srcCode, destCode, reservationClass, travelDate);
        }
    }
}
