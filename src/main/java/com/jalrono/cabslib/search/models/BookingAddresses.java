/*
 * Builds the pickup and drop address pair for a cab search, either from an existing Booking or
 * from a CabSearchRequest. Each factory creates a new instance, sets originEnabled, and fills
 * pickUp and drop only when the source carries a non-empty address string. Without an address,
 * that end stays null.
 */
package com.jalrono.cabslib.search.models;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.common.location.LatLngAddress;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

public class BookingAddresses implements Serializable {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable; changing it makes them
     * fail to deserialize.
     */
    private static final long serialVersionUID = -3352567716613734975L;
    /**
     * fromSearchRequest always sets this to true; fromBooking takes it from its caller.
     */
    private boolean originEnabled;
    private LatLngAddress pickUp;
    private LatLngAddress drop;

    public boolean isOriginEnabled() {
        return originEnabled;
    }

    public void setOriginEnabled(boolean originEnabled) {
        this.originEnabled = originEnabled;
    }

    public LatLngAddress getPickUp() {
        return pickUp;
    }

    public void setPickUp(LatLngAddress pickup) {
        this.pickUp = pickup;
    }

    public LatLngAddress getDrop() {
        return drop;
    }

    public void setDrop(LatLngAddress drop) {
        this.drop = drop;
    }

    public static BookingAddresses fromBooking(Booking booking, boolean isOriginEnabled) {
        BookingAddresses addresses = new BookingAddresses();
        addresses.setOriginEnabled(isOriginEnabled);

        // locations are stored as [longitude, latitude]
        double[] pickupLocation = booking.getPickUpLocation();
        // A location without an address, or an address without a location, leaves pickUp null.
        // Index 1 goes in as latitude, so {77.6, 12.9} becomes latitude 12.9 and longitude 77.6.
        if (pickupLocation != null && StringUtils.isNotEmpty(booking.getPickupAddress()))
            addresses.setPickUp(new LatLngAddress(pickupLocation[1], pickupLocation[0], booking.getPickupAddress()));

        double[] dropLocation = booking.getDropLocation();
        // The drop end follows the same rule and the same index swap as the pickup end.
        if (dropLocation != null && StringUtils.isNotEmpty(booking.getDropAddress()))
            addresses.setDrop(new LatLngAddress(dropLocation[1], dropLocation[0], booking.getDropAddress()));

        return addresses;
    }

    /**
     * Only the address strings decide whether each end is set; the request's coordinates are
     * copied in their given latitude, longitude order without any check.
     */
    public static BookingAddresses fromSearchRequest(CabSearchRequest cabSearchRequest) {
        BookingAddresses addresses = new BookingAddresses();
        addresses.setOriginEnabled(true);
        if (StringUtils.isNotEmpty(cabSearchRequest.getAddress()))
            addresses.setPickUp(new LatLngAddress(cabSearchRequest.getLatitude(), cabSearchRequest.getLongitude(), cabSearchRequest.getAddress()));
        if (StringUtils.isNotEmpty(cabSearchRequest.getDestinationAddress()))
            addresses.setDrop(new LatLngAddress(cabSearchRequest.getDestinationLatitude(), cabSearchRequest.getDestinationLongitude(), cabSearchRequest.getDestinationAddress()));
        return addresses;
    }

}
