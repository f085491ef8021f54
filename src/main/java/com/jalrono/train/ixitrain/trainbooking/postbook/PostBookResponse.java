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
    private Boolean eligibleForAction;
    private ActionResponse actionResponse;
    private RefundResponse refundResponse;

    /** A title and a description (HTML) to show. */
    public static class Content implements Serializable {
        private String title;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    /** A link's or a button's text. */
    public static class Link implements Serializable {
        private String text;

        public String getText() {
            return text;
        }
    }

    /** What the user can do about a booking that did not go through, and its button. */
    public static class ActionResponse implements Serializable {
        private Content actionData;
        private Link infoLinkData;
        private Link videoLinkData;
        private Link actionOptionPrimary;

        public Content getActionData() {
            return actionData;
        }

        public Link getInfoLinkData() {
            return infoLinkData;
        }

        public Link getVideoLinkData() {
            return videoLinkData;
        }

        public Link getActionOptionPrimary() {
            return actionOptionPrimary;
        }
    }

    /** How the fare of a booking that did not go through comes back. */
    public static class RefundResponse implements Serializable {
        private Content refundData;
        private Link infoLinkData;
        private Link videoLinkData;

        public Content getRefundData() {
            return refundData;
        }

        public Link getInfoLinkData() {
            return infoLinkData;
        }

        public Link getVideoLinkData() {
            return videoLinkData;
        }
    }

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

    /** Whether the user is offered an action (actionResponse) rather than the refund alone; null counts as no. */
    public Boolean getEligibleForAction() {
        return eligibleForAction;
    }

    public ActionResponse getActionResponse() {
        return actionResponse;
    }

    public RefundResponse getRefundResponse() {
        return refundResponse;
    }

    /** The ticket's PNR once booked. */
    public String getPnr() {
        return pnr;
    }
}
