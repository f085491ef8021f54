/*
 * Describes one seat in a bus layout: its grid column and row, seat number, deck, fare parts,
 * berth flag and ID-proof flag. Provider string codes are turned into the nested Availability,
 * SeatType and Gender enums by the string setters, while the matching getters return the enums.
 * The fare fields are boxed Doubles, so any of them can be null until set, except that setSeatFare
 * never stores null.
 */
package com.jalrono.lib.bus.common.entity;

import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

public class BusSeatDetail implements Serializable {

    private static final long serialVersionUID = 9122074007296349139L;

    private int column;

    private int row;

    private String seatNumber;

    private Availability seatStatus;

    private SeatType seatType;

    private Gender gender;

    private String seatDeck;

    private Double seatFare;

    private Double operatorServiceCharge;

    private Double totalFare;

    private Double offerAmount;

    private Double serviceTax;

    private String verticalBerth;

    private Gender reservedFor;

    private boolean idProofRequired;

    public boolean isIdProofRequired() {
        return idProofRequired;
    }

    public void setIdProofRequired(boolean idProofRequired) {
        this.idProofRequired = idProofRequired;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public SeatType getSeatType() {
        return seatType;
    }

    /**
     * Only "sleeper" in any letter case gives SLEEPER; any other text, such as "seat" or
     * "semi-sleeper", gives CHAIR. A null argument throws NullPointerException.
     */
    public void setSeatType(String seatType) {
        if (seatType.equalsIgnoreCase("sleeper"))
            this.seatType = SeatType.SLEEPER;
        else
            this.seatType = SeatType.CHAIR;
    }

    public Availability getSeatStatus() {
        return seatStatus;
    }

    /**
     * Only "A" or "a" means AVAILABLE; every other code, including "B" or "", becomes BOOKED. A
     * null argument throws NullPointerException.
     */
    public void setSeatStatus(String seatStatus) {
        if (seatStatus.equalsIgnoreCase("A"))
            this.seatStatus = Availability.AVAILABLE;
        else
            this.seatStatus = Availability.BOOKED;
    }

    /**
     * Empty input, as judged by StringUtils.isEmpty, clears the gender to null; "F" or "f" gives
     * FEMALE; anything else, such as "M" or "X", gives MALE.
     */
    public void setGender(String gender) {
        if (StringUtils.isEmpty(gender))
            this.gender = null;
        else if (gender.equalsIgnoreCase("F"))
            this.gender = Gender.FEMALE;
        else
            this.gender = Gender.MALE;
    }

    public Gender getGender() {
        return gender;
    }

    public String getSeatDeck() {
        return seatDeck;
    }

    public void setSeatDeck(String seatDeck) {
        this.seatDeck = seatDeck;
    }

    public Double getSeatFare() {
        return seatFare;
    }

    /**
     * A null fare is stored as 1.0, so after setSeatFare(null) the getter returns 1.0; before any
     * call to this setter the field is still null.
     */
    public void setSeatFare(Double seatFare) {
        this.seatFare = seatFare == null ? 1D : seatFare;
    }

    public Double getOperatorServiceCharge() {
        return operatorServiceCharge;
    }

    public void setOperatorServiceCharge(Double operatorServiceCharge) {
        this.operatorServiceCharge = operatorServiceCharge;
    }

    public Double getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(Double totalFare) {
        this.totalFare = totalFare;
    }

    public Double getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(Double offerAmount) {
        this.offerAmount = offerAmount;
    }

    public Double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(Double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getVerticalBerth() {
        return verticalBerth;
    }

    /**
     * True only when the stored text equals "true" ignoring case, so "yes" gives false. It throws
     * NullPointerException if setVerticalBerth was never called or was given null.
     */
    public boolean isVerticalBerth() {
        return verticalBerth.equalsIgnoreCase("true");
    }

    public void setVerticalBerth(String verticalBerth) {
        this.verticalBerth = verticalBerth;
    }

    public Gender getReservedFor() {
        return reservedFor;
    }

    /**
     * Uses the same mapping as setGender: empty gives null, "F" gives FEMALE, and any other
     * non-empty code gives MALE.
     */
    public void setReservedFor(String reservedFor) {
        if(StringUtils.isEmpty(reservedFor))
            this.reservedFor = null;
        else if (reservedFor.equalsIgnoreCase("F"))
            this.reservedFor = Gender.FEMALE;
        else
            this.reservedFor = Gender.MALE;
    }

    /**
     * The two states setSeatStatus chooses between; each one carries a lower-case label.
     */
    public static enum Availability {

        BOOKED ("occupied"),

        AVAILABLE ("available");

        private final String symbol;

        Availability(String symbol) {
            this.symbol = symbol;
        }
    }

    public static enum SeatType {

        CHAIR("seat"),

        SLEEPER("sleeper");

        private final String name;

        SeatType(String name) {
            this.name = name;
        }
    }

    /**
     * Each gender pairs a full word with a one-letter code; getAbbreviation returns "M" or "F",
     * and "F" is the code that setGender and setReservedFor map to FEMALE.
     */
    public static enum Gender {

        MALE("male", "M"),

        FEMALE("female", "F");

        private final String fullText;

        private final String abbreviation;

        Gender(String fullText, String abbreviation) {
            this.fullText = fullText;
            this.abbreviation = abbreviation;
        }

        public String getAbbreviation() {
            return abbreviation;
        }
    }
}
