/*
 * Holds one room offer's pricing and attributes: price figures for one and for all nights,
 * cashback figures, rooms available, flags for breakfast, refund, pay-at-hotel, low availability
 * and high demand, and text for the room type, provider room id and promotion. Each value is
 * stored exactly as set, and none is derived from another here. For example, priceAfterCashback is
 * not computed from price and cashback. Provider.setMinimumHotelPrice fills only the price, room
 * type, breakfast and refundable fields, leaving the rest at 0, false or null.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class RoomPrice implements Serializable {

    private int price;

    private int priceAllNights;

    private int priceAfterCashback;

    private int cashback;

    private int cashbackAllNights;

    /**
     * roomsAvailable and lowAvailability are set independently, and changing one does not update
     * the other.
     */
    private int roomsAvailable;

    private boolean breakfastIncluded;

    private boolean refundable;

    private boolean payAtHotel;

    private boolean lowAvailability;

    private boolean inHighDemand;

    /**
     * roomType is the only text field that Provider.setMinimumHotelPrice copies from a polled
     * offer.
     */
    private String roomType;

    private String providerRoomId;

    private String promotionText;

    public int getCashbackAllNights() {
        return cashbackAllNights;
    }

    public void setCashbackAllNights(int cashbackAllNights) {
        this.cashbackAllNights = cashbackAllNights;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceAllNights() {
        return priceAllNights;
    }

    public void setPriceAllNights(int priceAllNights) {
        this.priceAllNights = priceAllNights;
    }

    public int getCashback() {
        return cashback;
    }

    public void setCashback(int cashback) {
        this.cashback = cashback;
    }

    public int getPriceAfterCashback() {
        return priceAfterCashback;
    }

    public void setPriceAfterCashback(int priceAfterCashback) {
        this.priceAfterCashback = priceAfterCashback;
    }

    public int getRoomsAvailable() {
        return roomsAvailable;
    }

    public void setRoomsAvailable(int roomsAvailable) {
        this.roomsAvailable = roomsAvailable;
    }

    public boolean isBreakfastIncluded() {
        return breakfastIncluded;
    }

    public void setBreakfastIncluded(boolean breakfastIncluded) {
        this.breakfastIncluded = breakfastIncluded;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public boolean isPayAtHotel() {
        return payAtHotel;
    }

    public void setPayAtHotel(boolean payAtHotel) {
        this.payAtHotel = payAtHotel;
    }

    public boolean isLowAvailability() {
        return lowAvailability;
    }

    public void setLowAvailability(boolean lowAvailability) {
        this.lowAvailability = lowAvailability;
    }

    public boolean isInHighDemand() {
        return inHighDemand;
    }

    public void setInHighDemand(boolean inHighDemand) {
        this.inHighDemand = inHighDemand;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getProviderRoomId() {
        return providerRoomId;
    }

    public void setProviderRoomId(String providerRoomId) {
        this.providerRoomId = providerRoomId;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

}
