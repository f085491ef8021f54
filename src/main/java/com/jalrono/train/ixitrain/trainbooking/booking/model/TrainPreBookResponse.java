/*
 * Holds the pre-book reply: a message, the session timeout in milliseconds, the echoed request,
 * availability details, the trip id and the next action. Gson maps the JSON key "availability"
 * onto reservationClassDetail, and Action tells the caller which step follows.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;

import java.io.Serializable;

@Keep
public class TrainPreBookResponse implements Serializable {

    @Keep
    public enum Action {
        @SerializedName("BOOKING_PAY_NOW")
        BOOKING_PAY_NOW,
        @SerializedName("REUSE_PAYMENT")
        REUSE_PAYMENT,
        @SerializedName("SEARCH_BETWEEN_STATIONS")
        SEARCH_BETWEEN_STATIONS,
        @SerializedName("HOME_PAGE")
        HOME_PAGE
    }

    @SerializedName("message")
    private String message;

    /**
     * Fields without SerializedName, such as this one, use their own names as JSON keys under
     * Gson.
     */
    private long irctcSessionTimeoutInMillis;

    private TrainPreBookRequest trainPreBookRequest;

    /**
     * The JSON key "availability" fills this field, so renaming the field does not change what is
     * parsed.
     */
    @SerializedName("availability")
    private ReservationClassDetail reservationClassDetail;

    @SerializedName("action")
    private Action action;

    private String tripId;


    public Action getAction() {
        return action;
    }

    public long getIrctcSessionTimeoutInMillis() {
        return irctcSessionTimeoutInMillis;
    }

    public String getMessage() {
        return message;
    }

    public ReservationClassDetail getReservationClassDetail() {
        return reservationClassDetail;
    }

    public TrainPreBookRequest getTrainPreBookRequest() {
        return trainPreBookRequest;
    }

    public String getTripId() {
        return tripId;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setIrctcSessionTimeoutInMillis(long irctcSessionTimeoutInMillis) {
        this.irctcSessionTimeoutInMillis = irctcSessionTimeoutInMillis;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReservationClassDetail(ReservationClassDetail reservationClassDetail) {
        this.reservationClassDetail = reservationClassDetail;
    }

    public void setTrainPreBookRequest(TrainPreBookRequest trainPreBookRequest) {
        this.trainPreBookRequest = trainPreBookRequest;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
