/*
 * Holds, for each traveller category (adult, child and infant), a map from a field name to a Type
 * that says whether that field is required, not required or optional. Type.parse turns the
 * server's constant text into one of these values.
 */
package com.jalrono.sdk.flight.base.booking.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds the booking fields, i.e. a mapping from fields of a traveller (e.g. Passport, Email)
 * to their booking requirement type (Type).
 */
public class BookingFields implements Serializable {
    private Map<String, Type> adultFieldToType; // e.g. email -> Required in Adult booking info
    private Map<String, Type> childFieldToType;
    private Map<String, Type> infantFieldToType;

    public Map<String, Type> getAdultFieldToType() {
        return adultFieldToType;
    }

    public void setAdultFieldToType(Map<String, Type> adultFieldToType) {
        this.adultFieldToType = adultFieldToType;
    }

    public Map<String, Type> getChildFieldToType() {
        return childFieldToType;
    }

    public void setChildFieldToType(Map<String, Type> childFieldToType) {
        this.childFieldToType = childFieldToType;
    }

    public Map<String, Type> getInfantFieldToType() {
        return infantFieldToType;
    }

    public void setInfantFieldToType(Map<String, Type> infantFieldToType) {
        this.infantFieldToType = infantFieldToType;
    }

    /**
     * Each constant keeps the text the API uses for it, and parse matches on that text rather than
     * on the constant name.
     */
    public enum Type {
        REQUIRED("YES"),
        NOT_REQUIRED("NO"),
        OPTIONAL("OPTIONAL");
        private String apiConstant;

        Type(String apiConstant) {
            this.apiConstant = apiConstant;
        }

        public static Type parse(String value) {
            for (Type type : values()) {
                if (type.apiConstant.equalsIgnoreCase(value)) {
                    return type;
                }
            }

            // Anything unmatched, including null or an unknown string such as "MAYBE", falls back
            // to REQUIRED instead of failing.
            return REQUIRED;
        }
    }
}
