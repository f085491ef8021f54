/*
 * Holds the fields of a hotel booking request as a Jackson-serialized, Serializable bean with a
 * getter and setter per field. The static builder fills it from three inputs: dates and occupancy
 * from the search request, currency, provider id and price from the provider, and hotel and city
 * ids from the hotel. It also fixes a few flags to constant values.
 */
package com.jalrono.lib.hotels.booking.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.utils.DateUtils;

import java.io.Serializable;

@JsonSerialize
public class HotelBookingRequest implements Serializable {
	
	@JsonProperty
	private int providerId;
	
	@JsonProperty
	private int productType;
	
	@JsonProperty
	private String currency;
	
	@JsonProperty
	private String checkIn;
	
	@JsonProperty
	private String checkOut;
	
	@JsonProperty
	private int xid;
	
	@JsonProperty
	private int cityId;
	
	@JsonProperty
	private int numRoom;
	
	/**
	 * Set by the builder as the per-night effective price times nights times rooms. No conversion
	 * happens here, so the amount is in the provider currency stored alongside it.
	 */
	@JsonProperty
	private int totalAmt;
	
	@JsonProperty
	private User user;
	
	/**
	 * adults1 to adults3 and child1 to child3 are three numbered slots, copied one-to-one from the
	 * search request's adults1 to adults3 and children1 to children3. Slots never set keep the int
	 * default of 0.
	 */
	@JsonProperty
	private int adults1;
	
	@JsonProperty
	private int adults2;
	
	@JsonProperty
	private int adults3;
	
	@JsonProperty
	private int child1;
	
	@JsonProperty
	private int child2;
	
	@JsonProperty
	private int child3;
	
	@JsonProperty
	private boolean isPostpaidBooking;

	@JsonProperty
	private boolean isSmoking;

	public int getProviderId() {
		return providerId;
	}

	public void setProviderId(int providerId) {
		this.providerId = providerId;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@JsonProperty
	public String getCheckIn() {
		return checkIn;
	}

	@JsonProperty
	public void setCheckIn(String checkIn) {
		this.checkIn = checkIn;
	}

	@JsonProperty
	public String getCheckOut() {
		return checkOut;
	}

	@JsonProperty
	public void setCheckOut(String checkOut) {
		this.checkOut = checkOut;
	}

	@JsonProperty
	public int getXid() {
		return xid;
	}

	@JsonProperty
	public void setXid(int xid) {
		this.xid = xid;
	}

	@JsonProperty
	public boolean isPostpaidBooking() {
		return isPostpaidBooking;
	}

	@JsonProperty
	public void setIsPostpaidBooking(boolean isPostpaidBooking) {
		this.isPostpaidBooking = isPostpaidBooking;
	}

	@JsonProperty
	public int getCityId() {
		return cityId;
	}

	@JsonProperty
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getNumRoom() {
		return numRoom;
	}

	public void setNumRoom(int numRoom) {
		this.numRoom = numRoom;
	}

	public int getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(int totalAmt) {
		this.totalAmt = totalAmt;
	}

	public int getAdults1() {
		return adults1;
	}

	public void setAdults1(int adults1) {
		this.adults1 = adults1;
	}

	public int getAdults2() {
		return adults2;
	}

	public void setAdults2(int adults2) {
		this.adults2 = adults2;
	}

	public int getAdults3() {
		return adults3;
	}

	public void setAdults3(int adults3) {
		this.adults3 = adults3;
	}

	public int getChild1() {
		return child1;
	}

	public void setChild1(int child1) {
		this.child1 = child1;
	}

	public int getChild2() {
		return child2;
	}

	public void setChild2(int child2) {
		this.child2 = child2;
	}

	public int getChild3() {
		return child3;
	}

	public void setChild3(int child3) {
		this.child3 = child3;
	}

	public boolean isSmoking() {
		return isSmoking;
	}

	public void setIsSmoking(boolean isSmoking) {
		this.isSmoking = isSmoking;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Does not check its arguments, so a null hotel, provider or search request throws a
	 * NullPointerException on the first access to it. The search request must already carry dates,
	 * nights and room count.
	 */
	@JsonProperty
	public static HotelBookingRequest buildBookingRequest(Hotel hotel, Provider provider, HotelSearchRequest hotelSearchRequest) {
		HotelBookingRequest bookingRequest = new HotelBookingRequest();
		bookingRequest.setCheckIn(DateUtils.formatDate(hotelSearchRequest.getCheckInDate(), "ddMMyyyy"));
		bookingRequest.setCheckOut(DateUtils.formatDate(hotelSearchRequest.getCheckOutDate(), "ddMMyyyy"));
		bookingRequest.setCurrency(provider.getCurrency());
		bookingRequest.setProviderId(provider.getProviderId());
		bookingRequest.setXid(hotel.getXId());
		// Worked example: an effective price of 2500 for 3 nights and 2 rooms gives 2500 * 3 * 2 =
		// 15000, computed in int arithmetic.
		bookingRequest.setTotalAmt(provider.getEffectivePrice() * hotelSearchRequest.getNumberOfNights() * hotelSearchRequest.getRoomCount());
		bookingRequest.setCityId(hotel.getCityXId());
		// These three values are fixed rather than taken from the inputs, so every request built
		// here is postpaid, non-smoking and of product type 9.
		bookingRequest.setIsPostpaidBooking(true);
		bookingRequest.setIsSmoking(false);
		bookingRequest.setProductType(9);

		// The room count and the three adult and child slots come straight from the search
		// request, with no check that they agree with each other.
		bookingRequest.setNumRoom(hotelSearchRequest.getRoomCount());
		bookingRequest.setAdults1(hotelSearchRequest.getAdults1());
		bookingRequest.setAdults2(hotelSearchRequest.getAdults2());
		bookingRequest.setAdults3(hotelSearchRequest.getAdults3());

		bookingRequest.setChild1(hotelSearchRequest.getChildren1());
		bookingRequest.setChild2(hotelSearchRequest.getChildren2());
		bookingRequest.setChild3(hotelSearchRequest.getChildren3());

		return bookingRequest;
	}
}
