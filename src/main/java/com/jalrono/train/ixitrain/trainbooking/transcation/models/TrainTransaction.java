/*
 * Holds one train booking transaction as a serializable bean: the train, the route's station
 * codes, fare, status, creation time and the identifiers that link it to a payment, a PNR and a
 * trip. It has no logic of its own; callers fill it through setters and read it back through
 * getters, and a nested TransactionDetail is stored as given.
 */
package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;
import java.util.Date;

public class TrainTransaction implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized by one build be read by another, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = -8655757289430379164L;
    private String trainCode;
    private String trainName;
    private Date creationDate;
    private TransactionStatus status;
    /**
     * The fare is held as a double, so it carries binary floating-point rounding rather than exact
     * currency amounts.
     */
    private double totalFare;
    private String fromStationCode;
    private String toStationCode;
    private String paymentTransactionId;
    private String pnrNumber;
    private String irctcUserId;
    private String transactionId;
    private String tripId;
    /**
     * Nested detail object; it is held by reference, not copied, so changes made through either
     * reference are seen by both.
     */
    private TransactionDetail transaction;

    public TransactionDetail getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionDetail transaction) {
        this.transaction = transaction;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTrainCode() {
        return trainCode;
    }

    public void setTrainCode(String trainCode) {
        this.trainCode = trainCode;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Stores the caller's Date reference itself, so mutating that Date afterwards also changes
     * this transaction's creation time.
     */
    public void setCreationDate(Date timestamp) {
        this.creationDate = timestamp;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public String getFromStationCode() {
        return fromStationCode;
    }

    public void setFromStationCode(String fromStationCode) {
        this.fromStationCode = fromStationCode;
    }

    public String getToStationCode() {
        return toStationCode;
    }

    public void setToStationCode(String toStationCode) {
        this.toStationCode = toStationCode;
    }

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public void setPaymentTransactionId(String paymentTransactionId) {
        this.paymentTransactionId = paymentTransactionId;
    }

    public String getPnrNumber() {
        return pnrNumber;
    }

    public void setPnrNumber(String pnrNumber) {
        this.pnrNumber = pnrNumber;
    }

}
