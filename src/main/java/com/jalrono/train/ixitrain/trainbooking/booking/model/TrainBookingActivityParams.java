package com.jalrono.train.ixitrain.trainbooking.booking.model;

import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.BookingFormConfig;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;

import java.io.Serializable;
import java.util.Date;

/** What the booking form starts with: the train, the day, the quota and the class picked with its availability. */
public class TrainBookingActivityParams implements Serializable {

    private TrainInfo trainInfo;

    private Date travelDate;

    private Quota quota;

    private ReservationClassDetail reservationClassDetail;

    private BookingFormConfig bookingFormConfig;

    public TrainInfo getTrainInfo() {
        return trainInfo;
    }

    public Date getTravelDate() {
        return travelDate;
    }

    public Quota getQuota() {
        return quota;
    }

    public ReservationClassDetail getReservationClassDetail() {
        return reservationClassDetail;
    }

    public BookingFormConfig getBookingFormConfig() {
        return bookingFormConfig;
    }

    public static class Builder {

        private final TrainBookingActivityParams params = new TrainBookingActivityParams();

        public Builder setTrainInfo(TrainInfo trainInfo) {
            params.trainInfo = trainInfo;
            return this;
        }

        public Builder setTravelDate(Date travelDate) {
            params.travelDate = travelDate;
            return this;
        }

        public Builder setQuota(Quota quota) {
            params.quota = quota;
            return this;
        }

        public Builder setReservationClassDetail(ReservationClassDetail reservationClassDetail) {
            params.reservationClassDetail = reservationClassDetail;
            return this;
        }

        public Builder setBookingFormConfig(BookingFormConfig bookingFormConfig) {
            params.bookingFormConfig = bookingFormConfig;
            return this;
        }

        public TrainBookingActivityParams build() {
            return params;
        }
    }
}
