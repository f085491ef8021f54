/*
 * Describes one seat-availability query: train, source and destination station codes, reservation
 * class, quota and travel date. Instances can only be made through the nested Builder, because the
 * constructor is private. The Builder collects the values through chained setters, and build()
 * hands them to that constructor. No field can be changed after the request is built.
 */
package com.jalrono.train.ixitrain.trainoptions.seatavailability.model;

import com.crashlytics.android.Crashlytics;
import com.jalrono.train.ixitrain.model.Quota;

import java.io.Serializable;
import java.util.Date;

public class TrainIRAvailabilityRequest implements Serializable {
    private String trainNumber;
    private String srcCode;
    private String destCode;
    private String reservationClass;
    private Quota quota;
    private Date travelDate;

    /**
     * Private, so Builder.build() is the only way to create a request; the parameter order here
     * must match the call in build().
     */
    private TrainIRAvailabilityRequest(String trainNumber,
                                       String srcCode,
                                       String destCode,
                                       String reservationClass,
                                       Quota quota,
                                       Date travelDate) {
        this.trainNumber = trainNumber;
        this.srcCode = srcCode;
        this.destCode = destCode;
        this.reservationClass = reservationClass;
        this.quota = quota;
        this.travelDate = travelDate;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public String getDestCode() {
        return destCode;
    }

    public String getReservationClass() {
        return reservationClass;
    }

    public Quota getQuota() {
        return quota;
    }

    public Date getTravelDate() {
        return travelDate;
    }

    /**
     * Each setter stores its value and returns the same Builder for chaining. Any field never set
     * stays null and is passed through into the request as null.
     */
    public static final class Builder {
        private String trainNumber;
        private String srcCode;
        private String destCode;
        private String reservationClass;
        private Quota quota;
        private Date travelDate;

        public Builder setTrainNumber(String trainNumber) {
            this.trainNumber = trainNumber;
            return this;
        }

        public Builder setSrcCode(String srcCode) {
            this.srcCode = srcCode;
            return this;
        }

        public Builder setDestCode(String destCode) {
            this.destCode = destCode;
            return this;
        }

        public Builder setReservationClass(String reservationClass) {
            this.reservationClass = reservationClass;
            return this;
        }

        public Builder setQuota(Quota quota) {
            this.quota = quota;
            return this;
        }

        public Builder setTravelDate(Date travelDate) {
            this.travelDate = travelDate;
            return this;
        }

        public TrainIRAvailabilityRequest build() {
            // missing fields are only reported, the request is still built
            if (trainNumber == null
                    || srcCode == null
                    || destCode == null
                    || quota == null
                    || reservationClass == null
                    || travelDate == null) {

                // Crashlytics.logException records a non-fatal report and lets execution continue;
                // the message embeds this Builder's toString().
                Crashlytics.logException(new Exception("Some of the fields are missing while building Train availability request : " + this.toString()));

            }
            // Arguments go in constructor order, with reservationClass before quota, so swapping
            // these two here would mix up the fields.
            return new TrainIRAvailabilityRequest(trainNumber, srcCode, destCode,
                    reservationClass, quota, travelDate);
        }
    }
}
