/*
 * A Serializable value object for one bus search result, holding times, type flags, operator,
 * seats, rating, fare, fare set, pickup and drop points, and cancellation charges. Equality and
 * hashing rest on departure time, arrival time, operator and busId, while the natural ordering is
 * by fare alone. offset and isVolvo have setters but no getters.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BusResult implements Serializable,Comparable {

    private static final long serialVersionUID = 6704472773461682785L;

    private Date departureTime;

    private Date arrivalTime;

    private String busType;

    private String busId;

    /**
     * Set through setOffset and never read inside this class.
     */
    private int offset;

    private int ticketType;

    /**
     * Exposed as isAc and setAc. BusFilter compares it with its ac and nonAc flags.
     */
    private boolean isAC;

    private boolean sleeper;

    private boolean isVolvo;

    private long duration;

    private String busOperator;

    private String uniqueBusId;

    private int availableSeats;

    private double rating;

    private boolean tracked;

    /**
     * The pickup and drop lists are stored and returned by reference.
     * SelectPickUpDropPointFragment casts the returned list to ArrayList, so it needs that type,
     * and BusFilter matches the lists' localities.
     */
    private List<PickupDropPoint> pickupPoints;

    private List<PickupDropPoint> dropPoints;

    private Set<CancellationCharge> cancellationCharges;

    private double fare;

    /**
     * BusFare's equals and hashCode use fare, providerId and busId, so a hashed set keeps one
     * entry for each distinct combination of those fields.
     */
    private Set<BusFare> fares;

    private boolean idProofRequired;

    private boolean partialCancellationAllowed;

    /**
     * Raw Comparable, so comparing with anything other than a BusResult throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByFare((BusResult) another);
    }

    public boolean isIdProofRequired() {
        return idProofRequired;
    }

    public void setIdProofRequired(boolean idProofRequired) {
        this.idProofRequired = idProofRequired;
    }

    public boolean isPartialCancellationAllowed() {
        return partialCancellationAllowed;
    }

    public void setPartialCancellationAllowed(boolean partialCancellationAllowed) {
        this.partialCancellationAllowed = partialCancellationAllowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BusResult busResult = (BusResult) o;

        // This object's departureTime, arrivalTime and busId are dereferenced without null checks,
        // so they must be set before equals or hashCode is called. busOperator may be null.
        if (!departureTime.equals(busResult.departureTime)) return false;
        if (!arrivalTime.equals(busResult.arrivalTime)) return false;
        if (busOperator != null ? !busOperator.equals(busResult.busOperator) : busResult.busOperator != null)
            return false;
        return busId.equals(busResult.busId);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with multiplier 31, so equal results hash alike.
        // Fare and the other fields play no part.
        int result = departureTime.hashCode();
        result = 31 * result + arrivalTime.hashCode();
        result = 31 * result + (busOperator != null ? busOperator.hashCode() : 0);
        result = 31 * result + busId.hashCode();
        return result;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(Date departureTime) {
        this.departureTime = departureTime;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public List<PickupDropPoint> getPickupPoints() {
        return pickupPoints;
    }

    public Set<BusFare> getFares() {
        return fares;
    }

    public void setFares(Set<BusFare> fares) {
        this.fares = fares;
    }

    public void setPickupPoints(List<PickupDropPoint> pickupPoints) {
        this.pickupPoints = pickupPoints;
    }

    public void setVolvo(boolean isVolvo) {
        this.isVolvo = isVolvo;
    }

    public boolean isAc() {
        return isAC;
    }

    public void setAc(boolean isAC) {
        this.isAC = isAC;
    }

    public boolean isSleeper() {
        return sleeper;
    }

    public void setSleeper(boolean sleeper) {
        this.sleeper = sleeper;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBusOperator() {
        return busOperator;
    }

    public void setBusOperator(String busOperator) {
        this.busOperator = busOperator;
    }

    public String getUniqueBusId() {
        return uniqueBusId;
    }

    public void setUniqueBusId(String uniqueBusId) {
        this.uniqueBusId = uniqueBusId;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public List<PickupDropPoint> getDropPoints() {
        return dropPoints;
    }

    public void setDropPoints(List<PickupDropPoint> dropPoints) {
        this.dropPoints = dropPoints;
    }

    public Set<CancellationCharge> getCancellationCharges() {
        return cancellationCharges;
    }

    public void setCancellationCharges(Set<CancellationCharge> cancellationCharges) {
        this.cancellationCharges = cancellationCharges;

    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked){
        this.tracked = tracked;
    }

    /**
     * Orders by fare, so 399.0 comes before 650.0. Results with the same fare compare as 0 even
     * when equals tells them apart, so a set sorted by this ordering keeps only one of them.
     */
    public int compareByFare(BusResult another) {
        return Double.valueOf(this.fare).compareTo(another.getFare());
    }
}
