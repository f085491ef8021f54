/*
 * Describes one provider's offer for a hotel: its identity, redirection mode, polled prices,
 * cashback and promotion details. Providers sort by minimumPrice, then preference, then
 * providerId. setMinimumHotelPrice turns one polled offer into a single RoomPrice, using the
 * breakfast and refundable flags already set on this object, so those setters must run first.
 * getMinRoomPrice then reads the first entry of that list, and getEffectivePrice subtracts the
 * cashback from minimumPrice.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Providers order by their minimum price (the cheapest first), then preference and id. */
public class Provider implements Serializable, Comparable<Provider> {

    /**
     * This id is separate from providerId, and only providerId takes part in ordering.
     */
    private int id;

    private String name;

    private RedirectionType redirectionType;

    private List<RoomPrice> roomPrices;

    /** The polling search's provider fields, which the booking flow reads. */
    private int providerId;

    private String subProviderId;

    private String currency;

    private boolean breakFastFree;

    private List<HotelPollingPrice> hotelPrices;

    private int minimumPrice;

    private int cashbackAmount;

    private String key;

    private boolean refundable;

    private String promotionDescription;

    private Integer promotionDiscount;

    private int preference;

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setRefundable(Boolean refundable) {
        this.refundable = refundable;
    }

    public void setPromotionDescription(String promotionDescription) {
        this.promotionDescription = promotionDescription;
    }

    public void setPromotionDiscount(Integer promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    /**
     * The polled offer at the provider's lowest price: it becomes the provider's room price, as the
     * result list and the detail read a provider's cheapest room.
     */
    public void setMinimumHotelPrice(HotelPollingPrice minimumHotelPrice) {
        // Only the price, room type, breakfast and refundable fields are filled, so the
        // RoomPrice's other numbers stay 0 and its other flags stay false. Breakfast and
        // refundable come from this provider's current fields, so calling this before
        // setBreakFastFree or setRefundable records false for both.
        RoomPrice roomPrice = new RoomPrice();
        roomPrice.setPrice(minimumHotelPrice.getTotalPrice());
        roomPrice.setRoomType(minimumHotelPrice.getRoomType());
        roomPrice.setBreakfastIncluded(breakFastFree);
        roomPrice.setRefundable(refundable);
        // Replaces any earlier list instead of appending to it, so after this call the provider
        // holds exactly one room price.
        roomPrices = new ArrayList<>();
        roomPrices.add(roomPrice);
    }

    @Override
    public int compareTo(Provider other) {
        // Example: prices 3000 against 2500 return 1, which puts the 2500 provider first. With
        // equal prices of 3000 and preferences 1 and 2, preference 1 comes first. When both tie,
        // the lower providerId wins. Comparing explicitly avoids the int overflow that subtracting
        // the values could cause.
        if (minimumPrice != other.minimumPrice) {
            return minimumPrice < other.minimumPrice ? -1 : 1;
        }
        if (preference != other.preference) {
            return preference < other.preference ? -1 : 1;
        }
        return Integer.compare(providerId, other.providerId);
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderID(int providerId) {
        this.providerId = providerId;
    }

    public String getSubProviderId() {
        return subProviderId;
    }

    public void setSubProviderId(String subProviderId) {
        this.subProviderId = subProviderId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isBreakFastFree() {
        return breakFastFree;
    }

    public void setBreakFastFree(boolean breakFastFree) {
        this.breakFastFree = breakFastFree;
    }

    public List<HotelPollingPrice> getHotelPrices() {
        return hotelPrices;
    }

    public void setHotelPrices(List<HotelPollingPrice> hotelPrices) {
        this.hotelPrices = hotelPrices;
    }

    public int getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(int minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public int getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(int cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    /** A night's price after the cashback. */
    public int getEffectivePrice() {
        // Example: a minimumPrice of 4000 with a cashbackAmount of 500 gives 3500. A cashback
        // larger than the price gives a negative result.
        return minimumPrice - cashbackAmount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RedirectionType getRedirectionType() {
        return redirectionType;
    }

    public void setRedirectionType(RedirectionType redirectionType) {
        this.redirectionType = redirectionType;
    }

    public List<RoomPrice> getRoomPrices() {
        return roomPrices;
    }

    public void setRoomPrices(List<RoomPrice> roomPrices) {
        this.roomPrices = roomPrices;
    }

    public RoomPrice getMinRoomPrice() {
        // Reads index 0, which setMinimumHotelPrice fills. If no list was set this throws
        // NullPointerException, and if the list is empty it throws IndexOutOfBoundsException.
        return roomPrices.get(0);
    }

    public enum RedirectionType {
        APP("app"),
        WEB("web"),
        IXIBOOK("ixiBook");

        private String name;

        RedirectionType(String name) {
            this.name = name;
        }

        /**
         * Matching ignores case, so "IXIBOOK" gives IXIBOOK. A null or unknown name falls back to
         * WEB.
         */
        public static RedirectionType parse(String name) {
            for (RedirectionType redirectionType : RedirectionType.values()) {
                if (redirectionType.getName().equalsIgnoreCase(name)) {
                    return redirectionType;
                }
            }
            return WEB;
        }

        public String getName() {
            return name;
        }
    }

}
