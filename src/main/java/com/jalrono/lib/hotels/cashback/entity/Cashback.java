/*
 * Mutable record of one cashback claim: booking reference, amount and currency code, route or
 * city, contact details, status, type, and the dates of each step of the claim. The nested enums
 * turn status and type names into constants without regard to case. Every field has a plain getter
 * and setter with no checks, and CashbackParser fills them from JSON.
 */
package com.jalrono.lib.hotels.cashback.entity;

import java.util.Date;

public class Cashback {

	public enum Status {
		PENDING_PAYMENT, PAYMENT_FAILURE, REJECTED, COMPLETE, NEW_ENTRY;

		/**
		 * Compares against each constant name ignoring case, so "pending_payment" yields
		 * PENDING_PAYMENT; an unknown or null string returns null instead of throwing.
		 */
		public static Status parse(String status) {
			for (Status s : Status.values()) {
				if (s.name().equalsIgnoreCase(status)) {
					return s;
				}
			}
			return null;
		}

	}

	public enum Type {
		FLIGHT, HOTEL, BUS;

		/**
		 * Same case-insensitive lookup: "hotel" gives HOTEL, while any other text or null gives
		 * null, so a stored type may be null.
		 */
		public static Type parse(String typeName) {
			for (Type s : Type.values()) {
				if (s.name().equalsIgnoreCase(typeName)) {
					return s;
				}
			}
			return null;
		}
	}

	private String bookingId;
	private String currencyCode;
	/**
	 * Stored as an int with no fractional part; the currency is held separately in currencyCode.
	 */
	private int cashbackAmount;

	/**
	 * CashbackParser fills this from the same creationDate key as creationDate, so the two hold
	 * equal times.
	 */
	private Date submissionDate;

	/**
	 * CashbackParser sets both airport codes only when the type is FLIGHT or BUS.
	 */
	private String arrivalAirportCode;
	private String departAirportCode;
	private Date bookingDate;
	private Date expectedCreditDate;

	private String firstName;
	private String phoneNumber;

	private Type type;
	private Status status;
	private Date creationDate;
	private Date creditDate;
	/**
	 * CashbackParser fills this from the acceptDate key.
	 */
	private Date verificationDate;
	private Date rejectionDate;
	private String wallet;

	/**
	 * CashbackParser sets this only for HOTEL claims.
	 */
	private String cityName;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setCashbackAmount(int cashbackAmount) {
		this.cashbackAmount = cashbackAmount;
	}

	public int getCashbackAmount() {
		return cashbackAmount;
	}

	public Date getSubmissionDate() {
		return submissionDate;
	}

	public void setSubmissionDate(Date submissionDate) {
		this.submissionDate = submissionDate;
	}

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public String getArrivalAirportCode() {
		return arrivalAirportCode;
	}

	public void setArrivalAirportCode(String arrivalAirportCode) {
		this.arrivalAirportCode = arrivalAirportCode;
	}

	public String getDepartAirportCode() {
		return departAirportCode;
	}

	public void setDepartAirportCode(String departAirportCode) {
		this.departAirportCode = departAirportCode;
	}

	public Date getBookingDate() {
		return bookingDate;
	}

	public void setBookingDate(Date bookingDate) {
		this.bookingDate = bookingDate;
	}

	public Date getExpectedCreditDate() {
		return expectedCreditDate;
	}

	public void setExpectedCreditDate(Date expectedCreditDate) {
		this.expectedCreditDate = expectedCreditDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Date getCreditDate() {
		return creditDate;
	}

	public void setCreditDate(Date creditDate) {
		this.creditDate = creditDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getVerificationDate() {
		return verificationDate;
	}

	public void setVerificationDate(Date verificationDate) {
		this.verificationDate = verificationDate;
	}

	public Date getRejectionDate() {
		return rejectionDate;
	}

	public void setRejectionDate(Date rejectionDate) {
		this.rejectionDate = rejectionDate;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
