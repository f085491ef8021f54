/*
 * Holds the details a booking starts from: pickup and drop addresses, provider id, search id,
 * product type, category name and the picked result's position. Instances are plain mutable beans
 * filled through setters. fromSearchResult fills every field at once, taking the locations and
 * product type from the search request and the provider, id and category values from the chosen
 * result.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.cabslib.common.location.LatLngAddress;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.ProductType;

public final class BookingDraft {

    private LatLngAddress pickupAddress;
    private LatLngAddress dropAddress;
    private int providerId;
    private String searchId;
    private ProductType productType;
    private String categoryName;
    private int resultPosition;

    public LatLngAddress getPickupAddress() {
        return this.pickupAddress;
    }

    public void setPickupAddress(LatLngAddress ipickupAddress) {
        this.pickupAddress = ipickupAddress;
    }

    public LatLngAddress getDropAddress() {
        return this.dropAddress;
    }

    public void setDropAddress(LatLngAddress idropAddress) {
        this.dropAddress = idropAddress;
    }

    public String getSearchId() {
        return this.searchId;
    }

    public void setSearchId(String isearchId) {
        this.searchId = isearchId;
    }

    public int getProviderId() {
        return this.providerId;
    }

    public void setProviderId(int iproviderId) {
        this.providerId = iproviderId;
    }

    public ProductType getProductType() {
        return this.productType;
    }

    public void setProductType(ProductType iproductType) {
        this.productType = iproductType;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String icategoryName) {
        this.categoryName = icategoryName;
    }

    public int getResultPosition() {
        return this.resultPosition;
    }

    public void setResultPosition(int iresultPosition) {
        this.resultPosition = iresultPosition;
    }

    /**
     * Builds a draft from a search and the result the user picked. Each address is a new
     * LatLngAddress built from the request's latitude, longitude and address text. A null request,
     * a null result or a result with no provider throws a NullPointerException before any draft is
     * returned.
     */
    public static BookingDraft fromSearchResult(CabSearchRequest isearchRequest, CabResult cabResult, int iresultPosition) {
        BookingDraft bookingDraft = new BookingDraft();
        bookingDraft.setProductType(isearchRequest.getProductType());
        bookingDraft.setDropAddress(new LatLngAddress(isearchRequest.getDestinationLatitude(), isearchRequest.getDestinationLongitude(), isearchRequest.getDestinationAddress()));
        bookingDraft.setPickupAddress(new LatLngAddress(isearchRequest.getLatitude(), isearchRequest.getLongitude(), isearchRequest.getAddress()));
        // The provider id is cast to int because the draft stores it as an int.
        bookingDraft.setProviderId((int) cabResult.getCabProvider().getCabProviderId());
        bookingDraft.setSearchId(cabResult.getDisplayName());
        bookingDraft.setCategoryName(cabResult.getTypeId());
        bookingDraft.setResultPosition(iresultPosition);
        return bookingDraft;
    }

}
