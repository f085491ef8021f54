/*
 * Holds one cab search as a serializable model: the pickup point and product type are stored
 * through ORMLite columns that reject null. The destination and search id live only on the object.
 */
package com.jalrono.cabslib.search.models;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class CabSearchRequest implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized requests readable after compatible
     * edits; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = -3503825242910965560L;

    @DatabaseField(columnName = "search_latitude", canBeNull = false)
    private double latitude;

    @DatabaseField(columnName = "search_longitude", canBeNull = false)
    private double longitude;

    /**
     * With canBeNull false, saving a request whose address is null is refused by ORMLite.
     */
    @DatabaseField(columnName = "search_address", canBeNull = false)
    private String address;

    /**
     * Stored in the search_mode column rather than a column named after the field.
     */
    @DatabaseField(columnName = "search_mode", canBeNull = false)
    private ProductType productType;

    /**
     * The destination fields carry no DatabaseField annotation, so ORMLite neither writes nor
     * reads them. They survive only in memory and Java serialization.
     */
    private double destinationLatitude;

    private double destinationLongitude;

    private String destinationAddress;

    private String searchId;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public CabSearchRequest() {

    }

    /**
     * The destination fields start as 0.0 and null until they are set.
     */
    public CabSearchRequest(double latitude, double longitude, String address, ProductType productType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.productType = productType;
        this.address = address;
    }

    public String getSearchId() {
        return searchId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public void setDestinationLatitude(double destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(double destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * Copies latitude, longitude and address together so the three destination values stay
     * consistent; a null placesEntity throws NullPointerException.
     */
    public void setDestination(PlacesEntity placesEntity) {
        this.destinationLatitude = placesEntity.getLatitude();
        this.destinationLongitude = placesEntity.getLongitude();
        this.destinationAddress = placesEntity.getAddress();
    }
}
