/*
 * Mutable, serializable value object describing one autocomplete suggestion: an id, a name, a kind
 * (city, hotel or locality), coordinates and address parts, all of which may be null. It has no
 * explicit constructor, so instances start empty and are filled through setters. equals and
 * hashCode cover all nine fields through their getters and tolerate nulls.
 */
package com.jalrono.lib.hotels.core.search.entity;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class AutoCompleterEntity implements Serializable {

    @Nullable
    private String id;

    @Nullable
    private String name;

    @Nullable
    private Type type;

    /**
     * Boxed Double, so a missing coordinate stays null instead of 0.0. Equality goes through
     * Double.equals, which treats NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Nullable
    private Double lat;

    @Nullable
    private Double lng;

    @Nullable
    private String city;

    @Nullable
    private String state;

    @Nullable
    private String country;

    @Nullable
    private String detailInfo;

    @Override
    public boolean equals(@Nullable Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AutoCompleterEntity that = (AutoCompleterEntity) o;

        // Objects.equals handles nulls on either side, and type is compared with == because enum
        // constants are singletons.
        return Objects.equals(getId(), that.getId()) &&
                Objects.equals(getName(), that.getName()) &&
                getType() == that.getType() &&
                Objects.equals(getLat(), that.getLat()) &&
                Objects.equals(getLng(), that.getLng()) &&
                Objects.equals(getCity(), that.getCity()) &&
                Objects.equals(getState(), that.getState()) &&
                Objects.equals(getCountry(), that.getCountry()) &&
                Objects.equals(getDetailInfo(), that.getDetailInfo());
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping the two consistent. Because
        // every field is mutable, calling a setter after the object is placed in a HashSet or used
        // as a HashMap key leaves it under its old hash.
        return Objects.hash(getId(),
                getName(),
                getType(),
                getLat(),
                getLng(),
                getCity(),
                getState(),
                getCountry(),
                getDetailInfo());
    }

    @Nullable
    public String getCity() {
        return city;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getDetailInfo() {
        return detailInfo;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public Double getLat() {
        return lat;
    }

    @Nullable
    public Double getLng() {
        return lng;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getState() {
        return state;
    }

    @Nullable
    public Type getType() {
        return type;
    }

    public void setCity(@Nullable String city) {
        this.city = city;
    }

    public void setCountry(@Nullable String country) {
        this.country = country;
    }

    public void setDetailInfo(@Nullable String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(@Nullable Double lat) {
        this.lat = lat;
    }

    public void setLng(@Nullable Double lng) {
        this.lng = lng;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setState(@Nullable String state) {
        this.state = state;
    }

    public void setType(@Nullable Type type) {
        this.type = type;
    }

    public enum Type {
        CITY,
        HOTEL,
        LOCALITY
    }
}
