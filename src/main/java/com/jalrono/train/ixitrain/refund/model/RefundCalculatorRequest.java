/*
 * Holds the inputs for a refund calculation as a serializable bean: journey time, passenger count,
 * fare class, fare amount, ticket status and quota. fromItinerary fills every field from a train
 * itinerary. It collapses the per-passenger statuses into CNF or OTHER through
 * allPassengersConfirmed and maps the fare-class and quota strings onto enums. An unrecognised
 * fare class throws, while an unrecognised quota only leaves the quota null.
 */
package com.jalrono.train.ixitrain.refund.model;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;

import java.io.Serializable;

/**
 * A request for the refund calculator.
 */
public class RefundCalculatorRequest implements Serializable {

    private static final long serialVersionUID = 5880253244431330540L;

    /**
     * Set by fromItinerary from the value returned by getUpdatedBoardTime().getTime().
     */
    private long journeyDate;

    private int passengers;

    private RefundClassEnum refundClassEnum;

    private long amount;

    private TicketStatusEnum ticketStatusEnum;

    private RefundQuotaEnum refundQuotaEnum;

    public long getJourneyDate() {
        return journeyDate;
    }

    public void setJourneyDate(long journeyDate) {
        this.journeyDate = journeyDate;
    }

    public int getPassengers() {
        return passengers;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public RefundClassEnum getRefundClassEnum() {
        return refundClassEnum;
    }

    public void setRefundClassEnum(RefundClassEnum refundClassEnum) {
        this.refundClassEnum = refundClassEnum;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public TicketStatusEnum getTicketStatusEnum() {
        return ticketStatusEnum;
    }

    public void setTicketStatusEnum(TicketStatusEnum ticketStatusEnum) {
        this.ticketStatusEnum = ticketStatusEnum;
    }

    public RefundQuotaEnum getRefundQuotaEnum() {
        return refundQuotaEnum;
    }

    public void setRefundQuotaEnum(RefundQuotaEnum refundQuotaEnum) {
        this.refundQuotaEnum = refundQuotaEnum;
    }

    public static RefundCalculatorRequest fromItinerary(TrainItinerary itinerary) {
        RefundCalculatorRequest request = new RefundCalculatorRequest();
        request.setJourneyDate(itinerary.getUpdatedBoardTime().getTime());
        request.setPassengers(itinerary.getPassengers().size());
        request.setAmount(itinerary.getFare());
        request.setTicketStatusEnum(allPassengersConfirmed(itinerary) ? TicketStatusEnum.CNF : TicketStatusEnum.OTHER);
        // fromCode throws IllegalArgumentException for an unknown class code, and nothing here
        // catches it, so the exception leaves fromItinerary and no request is returned.
        request.setRefundClassEnum(RefundClassEnum.fromCode(itinerary.getFareClass()));
        // When this check fails, refundQuotaEnum keeps its default of null.
        if(StringUtils.isNotEmpty(itinerary.getQuota())) {
            try {
                // valueOf needs an exact, case-sensitive constant name: "GN" maps to GN, but "gn"
                // throws.
                request.setRefundQuotaEnum(RefundQuotaEnum.valueOf(itinerary.getQuota()));
            } catch (IllegalArgumentException e) {
                // The failure goes to Crashlytics.logException and the request is still returned without a quota.
                Crashlytics.logException(e);
            }
        }
        return request;
    }

    /**
     * Starts at true and ANDs in each passenger, so an empty passenger list gives true. A single
     * passenger that fails the check makes the result false, yet every passenger is still visited
     * because &= does not stop the loop.
     */
    static boolean allPassengersConfirmed(TrainItinerary itinerary) {
        boolean allPassengersConfirmed = true;
        for (TrainPax trainPax : itinerary.getPassengers()) {
            // A passenger counts as confirmed only if PNRStatusEnum.CNF.matches accepts the status
            // and the status has no "RAC" substring. contains runs only after matches returns
            // true, because && short-circuits.
            allPassengersConfirmed &= PNRStatusEnum.CNF.matches(trainPax.getStatus()) && !trainPax.getStatus().contains("RAC");
        }
        return allPassengersConfirmed;
    }
}
