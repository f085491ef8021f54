/*
 * Parcelable airport entry for autocomplete lists, holding a code and a display name. Identity
 * (equals and hashCode) is decided by the code alone. buildAutoCompleteAirport makes one from an
 * Airport and composes the display text from the airport's city and name.
 */
package com.jalrono.sdk.flight.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrono.lib.utils.StringUtils;

public class AutoCompleterAirport implements Parcelable {
    private String code;
    private String name;

    public static final Creator<AutoCompleterAirport> CREATOR = new Creator<AutoCompleterAirport>() {
        @Override
        public AutoCompleterAirport createFromParcel(Parcel source) {
            return new AutoCompleterAirport(source);
        }

        @Override
        public AutoCompleterAirport[] newArray(int size) {
            return new AutoCompleterAirport[size];
        }
    };

    public AutoCompleterAirport(String nameCityAndCode, String code) {
        name = nameCityAndCode;
        this.code = code;
    }

    public AutoCompleterAirport() {
        super();
    }

    /**
     * Reads in the same order that writeToParcel writes, code then name. Changing either order
     * breaks unparcelling.
     */
    public AutoCompleterAirport(Parcel source) {
        code = source.readString();
        name = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only code contributes, matching equals. A null code gives 31, and two entries with the same
     * code but different names get the same hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AutoCompleterAirport other = (AutoCompleterAirport) obj;
        // Two null codes count as equal.
        if (code == null) {
            if (other.code != null) {
                return false;
            }
        } else if (!code.equals(other.code)) {
            return false;
        }

        return true;
    }

    /**
     * The text starts as the code and becomes the city if the city is non-empty. A non-empty name
     * is then appended after " - ", or it replaces the text if the text still equals the code.
     * Example: code "DEL", city "Delhi", name "Indira Gandhi" gives "Delhi - Indira Gandhi"; with
     * no city it gives "Indira Gandhi"; with neither city nor name it gives "DEL". A city equal to
     * the code is treated as no city.
     */
    public static AutoCompleterAirport buildAutoCompleteAirport(Airport airport) {
        AutoCompleterAirport autoCompleterAirport = new AutoCompleterAirport();
        autoCompleterAirport.setCode(airport.getCode());
        String nameCityAndCodeText = airport.getCode();
        if (StringUtils.isNotEmpty(airport.getCity())) {
            nameCityAndCodeText = airport.getCity();
        }
        if (StringUtils.isNotEmpty(airport.getName())) {
            if (!nameCityAndCodeText.equals(airport.getCode())) {
                nameCityAndCodeText += " - " + airport.getName();
            } else {
                nameCityAndCodeText = airport.getName();
            }
        }
        autoCompleterAirport.setName(nameCityAndCodeText);
        return autoCompleterAirport;
    }
}
