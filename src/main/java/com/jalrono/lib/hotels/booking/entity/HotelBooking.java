package com.jalrono.lib.hotels.booking.entity;

import android.content.Context;

import com.jalrono.lib.utils.JalronoImage;

import java.io.Serializable;
import java.util.Date;

public class HotelBooking implements Serializable {

    private String bookingId;
    private String bookingStatus;
    private Date checkIn;
    private Date checkOut;
    private boolean cancelled;
    private String hotelName;
    private String hotelAddress;
    private String hotelThumbImage;
    private String providerHotelId;
    private String guestName;
    private int guestCount;
    private Integer numRoom;
    private String city;
    private Integer productType;
    private Integer providerId;
    private String latitude;
    private String longitude;
    private String currency;
    private String number;
    private Integer total;
    private int viewType;
    private String presentationMessage;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public Date getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(Date checkIn) {
        this.checkIn = checkIn;
    }

    public Date getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(Date checkOut) {
        this.checkOut = checkOut;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    /** The hotel's image for the booking's cover. */
    public JalronoImage getJalronoImageFull(Context context) {
        return new JalronoImage(hotelThumbImage, null);
    }

    public String getHotelThumbImage() {
        return hotelThumbImage;
    }

    public void setHotelThumbImage(String hotelThumbImage) {
        this.hotelThumbImage = hotelThumbImage;
    }

    public String getProviderHotelId() {
        return providerHotelId;
    }

    public void setProviderHotelId(String providerHotelId) {
        this.providerHotelId = providerHotelId;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public Integer getNumRoom() {
        return numRoom;
    }

    public void setNumRoom(Integer numRoom) {
        this.numRoom = numRoom;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getProductType() {
        return productType;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getPresentationMessage() {
        return presentationMessage;
    }

    public void setPresentationMessage(String presentationMessage) {
        this.presentationMessage = presentationMessage;
    }
}
