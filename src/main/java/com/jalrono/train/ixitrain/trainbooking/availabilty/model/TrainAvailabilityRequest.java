package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.model.Quota;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/** A request for the bookable availability of one class of a train between two stations on a day. */
public class TrainAvailabilityRequest implements Serializable {

    private String trainNumber;

    private String srcCode;

    private String destCode;

    private Date travelDate;

    private ReservationClass reservationClass;

    private Quota quota;

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public String getDestCode() {
        return destCode;
    }

    public Date getTravelDate() {
        return travelDate;
    }

    public ReservationClass getReservationClass() {
        return reservationClass;
    }

    public Quota getQuota() {
        return quota;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .put("trainCode", trainNumber)
                .put("srcCode", srcCode)
                .put("destCode", destCode)
                .put("travelDate", DateUtils.formatDate(travelDate, "yyyy-MM-dd"))
                .put("reservationClass", reservationClass.getCode())
                .put("quota", quota.getQuota());
    }

    public static class Builder {

        private final TrainAvailabilityRequest request = new TrainAvailabilityRequest();

        public Builder setTrainNumber(String trainNumber) {
            request.trainNumber = trainNumber;
            return this;
        }

        public Builder setSrcCode(String srcCode) {
            request.srcCode = srcCode;
            return this;
        }

        public Builder setDestCode(String destCode) {
            request.destCode = destCode;
            return this;
        }

        public Builder setTravelDate(Date travelDate) {
            request.travelDate = travelDate;
            return this;
        }

        public Builder setReservationClass(ReservationClass reservationClass) {
            request.reservationClass = reservationClass;
            return this;
        }

        public Builder setQuota(Quota quota) {
            request.quota = quota;
            return this;
        }

        public TrainAvailabilityRequest build() {
            return request;
        }
    }
}
