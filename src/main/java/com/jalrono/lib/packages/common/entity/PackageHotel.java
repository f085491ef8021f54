/*
 * Carries one hotel's details within a package. These cover provider codes and ids, city id, stay
 * length, name, type, description, star rating, images, SEO URL, class, facilities and room
 * amenities. All are strings except the int star rating, and every field is filled through its own
 * setter with no checks or derived values.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

/**
 * One hotel in a package. Only hotelName, jalronoCityName and daysInDestination can be read back
 * through this class; the other fields are set-only here.
 */
public class PackageHotel implements Serializable {

	private static final long serialVersionUID = -29518558669078600L;

	private String providerHotelCode;

	private String cityId;

	/**
	 * Stay length is free text, kept apart from daysInDestination; each is set independently, and
	 * nothing here keeps the two consistent.
	 */
	private String stayDuration;

	private String hotelName;

	private String hoteltype;

	private String hotelDesc;

	/**
	 * Primitive int, so a rating never set reads as 0, the same as an explicit zero.
	 */
	private int starRating;

	private String providerHotelId;

	private String providerHotelDescription;

	/**
	 * Images are held in a single string rather than a list; any splitting or format is up to the
	 * code that sets and reads it.
	 */
	private String providerImages;

	private String seoUrl;

	private String ixiHotelId;

	private String jalronoCityName;

	/**
	 * Day count kept as a string, so no range or numeric check is applied when it is set.
	 */
	private String daysInDestination;

	private String packageClass;

	private String hotelFacilities;

	private String roomAmenities;

	public void setProviderHotelCode(String providerHotelCode) {
		this.providerHotelCode = providerHotelCode;
	}

	public void setProviderHotelId(String providerHotelId) {
		this.providerHotelId = providerHotelId;
	}

	public void setProviderHotelDescription(String providerHotelDescription) {
		this.providerHotelDescription = providerHotelDescription;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setProviderImages(String providerImages) {
		this.providerImages = providerImages;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public void setHoteltype(String hoteltype) {
		this.hoteltype = hoteltype;
	}

	public void setStarRating(int starRating) {
		this.starRating = starRating;
	}

	public void setStayDuration(String stayDuration) {
		this.stayDuration = stayDuration;
	}

	public void setSeoUrl(String seoUrl) {
		this.seoUrl = seoUrl;
	}

	public void setIxiHotelId(String ixiHotelId) {
		this.ixiHotelId = ixiHotelId;
	}

	/**
	 * Get the jalronoCityName
	 *
	 * @return the jalronoCityName
	 */
	public String getJalronoCityName() {
		return jalronoCityName;
	}

	/**
	 * Sets the jalronoCityName
	 *
	 * @param jalronoCityName the jalronoCityName to set to
	 */
	public void setJalronoCityName(String jalronoCityName) {
		this.jalronoCityName = jalronoCityName;
	}

	/**
	 * @return the daysInDestination
	 */
	public String getDaysInDestination() {
		return daysInDestination;
	}

	/**
	 * @param daysInDestination the daysInDestination to set
	 */
	public void setDaysInDestination(String daysInDestination) {
		this.daysInDestination = daysInDestination;
	}

	public void setPackageClass(String packageClass) {
		this.packageClass = packageClass;
	}

	public void setHotelFacilities(String hotelFacilities) {
		this.hotelFacilities = hotelFacilities;
	}

	public void setRoomAmenities(String roomAmenities) {
		this.roomAmenities = roomAmenities;
	}

	public void setHotelDesc(String hotelDesc) {
		this.hotelDesc = hotelDesc;
	}
}
