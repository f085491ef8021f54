package com.jalrono.train.ixitrain.trainbooking.booking.model;

import java.io.Serializable;

/** The texts a booking status page shows for a failed step: title, subtitle and four more lines. */
public class BookingRetryMessages implements Serializable {

    private final String title;
    private final String subtitle;
    private final String retryTitle;
    private final String retrySubtitle;
    private final String refundTitle;
    private final String refundSubtitle;

    public BookingRetryMessages(String title, String subtitle, String retryTitle, String retrySubtitle, String refundTitle,
                                String refundSubtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.retryTitle = retryTitle;
        this.retrySubtitle = retrySubtitle;
        this.refundTitle = refundTitle;
        this.refundSubtitle = refundSubtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
