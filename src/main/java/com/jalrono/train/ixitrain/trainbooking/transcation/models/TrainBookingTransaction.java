package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;
import java.util.Date;

/** One booking attempt of a payment: the train, route, fare, status and PNR. */
public class TrainBookingTransaction implements Serializable {

    /** Where the journey starts and ends. */
    public static class Route implements Serializable {
        private String origin;
        private String destination;

        public String getOrigin() {
            return origin;
        }

        public String getDestination() {
            return destination;
        }
    }

    /** An amount as shown. */
    public static class Amount implements Serializable {
        private double value;

        public double getValue() {
            return value;
        }
    }

    /** The fare paid. */
    public static class FareInfo implements Serializable {
        private Amount totalFare;

        public Amount getTotalFare() {
            return totalFare;
        }
    }

    private TransactionStatus transactionStatus;
    private Route route;
    private FareInfo fareInfo;
    private String affiliateOrderId;
    private Date transactionDate;
    private String trainNumber;
    private String trainName;
    private String pnr;

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public Route getRoute() {
        return route;
    }

    public FareInfo getFareInfo() {
        return fareInfo;
    }

    public String getAffiliateOrderId() {
        return affiliateOrderId;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getPnr() {
        return pnr;
    }
}
