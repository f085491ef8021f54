package com.jalrono.train.ixitrain.trainbooking.booking.model;

import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse;

import java.io.Serializable;

/** What the booking status pages show: the trip, its status, the messages and the failed step. */
public class TrainBookingStatusActivityParams implements Serializable {

    public enum Type {
        PAYMENT,
        BOOKING
    }

    private final String tripId;
    private final BookingRetryMessages retryMessages;
    private final TrainBookingStatus status;
    private final Type type;
    private TrainPreBookRequest trainPreBookRequest;
    private final boolean refundFailed;
    private final PostBookResponse errorDetails;

    public TrainBookingStatusActivityParams(String tripId, BookingRetryMessages retryMessages, TrainBookingStatus status, Type type,
                                            TrainPreBookRequest trainPreBookRequest, boolean refundFailed, PostBookResponse errorDetails) {
        this.tripId = tripId;
        this.retryMessages = retryMessages;
        this.status = status;
        this.type = type;
        this.trainPreBookRequest = trainPreBookRequest;
        this.refundFailed = refundFailed;
        this.errorDetails = errorDetails == null ? new PostBookResponse() : errorDetails;
    }

    public String getTripId() {
        return tripId;
    }

    public BookingRetryMessages getRetryMessages() {
        return retryMessages;
    }

    public TrainBookingStatus getStatus() {
        return status;
    }

    public Type getType() {
        return type;
    }

    public TrainPreBookRequest getTrainPreBookRequest() {
        return trainPreBookRequest;
    }

    public void setTrainPreBookRequest(TrainPreBookRequest trainPreBookRequest) {
        this.trainPreBookRequest = trainPreBookRequest;
    }

    public boolean isRefundFailed() {
        return refundFailed;
    }

    public PostBookResponse getErrorDetails() {
        return errorDetails;
    }

    public String getPnr() {
        return errorDetails.getPnr();
    }
}
