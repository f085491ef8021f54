/*
 * Serializable route point with boxed coordinates, a pick-up or drop-off Type and a rider id. The
 * nested enum converts between Type constants and their lower-case string form.
 */
package com.jalrono.cabslib.booking.models;

import java.io.Serializable;

public class WayPoint implements Serializable {

    /**
     * Boxed, so an unset coordinate reads as null rather than 0.0.
     */
    private Double latitude;
    private Double longitude;
    private Type type;
    private String riderId;

    public void setRiderId(String riderId){
       this.riderId = riderId;
    }
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double aLatitude) {
        latitude = aLatitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double aLongitude) {
        longitude = aLongitude;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type aType) {
        type = aType;
    }

    public enum Type {
        PICK_UP("pickup"),
        DROP_OFF("dropoff");

        private String wayPoint;

        Type( String mode) {
            this.wayPoint = mode;
        }

        public String getWayPoint() {
            return wayPoint;
        }

        /**
         * Compares each constant's string without regard to case, so "PickUp" returns PICK_UP.
         * Unknown text or null returns null, because equalsIgnoreCase(null) is false.
         */
        public static Type fromValue( String value) {
            for (Type type : Type.values()) {
                if (type.getWayPoint().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
