package com.jalrono.train.ixitrain.trainbooking.postbook;

import java.io.Serializable;

/** The server's answer after the railway's booking step: the railway's error and what a retry shows. */
public class PostBookResponse implements Serializable {

    private String irctcErrorMessage;
    private RetryResponse retryResponse;
    private boolean immEnabled;
    private String tripId;
    private String bookingStatus;
    private String pnr;

    public String getIrctcErrorMessage() {
        return irctcErrorMessage;
    }

    public RetryResponse getRetryResponse() {
        return retryResponse;
    }

    public boolean getImmEnabled() {
        return immEnabled;
    }

    public String getTripId() {
        return tripId;
    }

    /** Where the booking stands, a {@code TrainBookingStatus} name. */
    public String getBookingStatus() {
        return bookingStatus;
    }

    /** The ticket's PNR once booked. */
    public String getPnr() {
        return pnr;
    }
}
