/*
 * Carries what a cab cancellation needs: booking and provider identity, customer contact and name,
 * car type, product type and whether a cancellation reason is required. buildFromBooking fills it
 * from a Booking but takes the customer name from the IxiAuth instance. The cancellation reason is
 * not copied there and must be set separately when required.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.auth.IxiAuth;

import java.io.Serializable;

public class CancelCabRequest implements Serializable {

    /**
     * Changing this value makes previously serialized requests fail to deserialize.
     */
    private static final long serialVersionUID = 2382467654182690501L;
    private int providerId;
    private String bookingId;
    private String email;
    private String mobile;
    private boolean app;
    private String customerName;
    private String cabDisplayName;
    private String carTypeId;
    private String cancellationReason;
    private boolean cancellationReasonRequired;
    private String providerName;
    private ProductType productType;
    private double[] pickUpLocation;

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }


    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCustomerName(String name) {
        this.customerName = name;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    public void setCancellationReason(String cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public boolean isCancellationReasonRequired() {
        return cancellationReasonRequired;
    }

    public void setCancellationReasonRequired(boolean cancellationReasonRequired) {
        this.cancellationReasonRequired = cancellationReasonRequired;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }


    public static CancelCabRequest buildFromBooking(Booking booking) {
        CancelCabRequest cancelBookingRequest = new CancelCabRequest();
        // A providerId of 0 counts as unset, and providerMongoId is then parsed as a decimal int:
        // providerId 0 with providerMongoId 12 yields 12. Integer.parseInt throws
        // NumberFormatException when that id is null or not numeric, and the exception leaves this
        // method.
        cancelBookingRequest.setProviderId(booking.getProviderId() != 0 ? booking.getProviderId() : Integer.parseInt(booking.getProviderMongoId()));
        cancelBookingRequest.setMobile(booking.getMobile());
        cancelBookingRequest.setEmail(booking.getEmail());
        cancelBookingRequest.setApp(booking.isApp());
        // The name is read from the IxiAuth singleton at build time, not from the booking.
        cancelBookingRequest.setCustomerName(IxiAuth.getInstance().getName());
        cancelBookingRequest.setBookingId(booking.getBookingId());
        cancelBookingRequest.setProviderName(booking.getProviderName());
        cancelBookingRequest.setCarTypeId(booking.getCarTypeId());
        cancelBookingRequest.setCancellationReasonRequired(booking.isCancellationReasonRequired());
        cancelBookingRequest.setProductType(booking.getProductType());
        return cancelBookingRequest;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }

}
