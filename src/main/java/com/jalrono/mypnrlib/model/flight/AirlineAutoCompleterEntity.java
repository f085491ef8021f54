/*
 * Airline suggestions for an autocomplete list, each pairing a two-character airline code with a
 * display name, built through newAirlineEntity. The constants are single shared instances with
 * public setters, so changing one changes it in POPULAR_AIRLINES too.
 */
package com.jalrono.mypnrlib.model.flight;

import java.util.Arrays;
import java.util.List;

public class AirlineAutoCompleterEntity extends AutoCompleterEntity {

    public static final AirlineAutoCompleterEntity AIRINDIA = newAirlineEntity("AI", "Air India");
    public static final AirlineAutoCompleterEntity INDIGO = newAirlineEntity("6E", "IndiGo");
    public static final AirlineAutoCompleterEntity JET = newAirlineEntity("9W", "Jet Airways");
    public static final AirlineAutoCompleterEntity GOAIR = newAirlineEntity("G8", "GoAir");
    public static final AirlineAutoCompleterEntity SPICEJET = newAirlineEntity("SG", "SpiceJet");

    public static final AirlineAutoCompleterEntity QATAR_AIRWAYS = newAirlineEntity("QR", "Qatar Airways");
    public static final AirlineAutoCompleterEntity CATHAY_PACIFIC = newAirlineEntity("CX", "Cathay Pacific");
    public static final AirlineAutoCompleterEntity EMIRATES = newAirlineEntity("EK", "Emirates");
    public static final AirlineAutoCompleterEntity ETIHAD = newAirlineEntity("EY", "Etihad Airways");
    public static final AirlineAutoCompleterEntity AMERICAN_AIRLINES = newAirlineEntity("AA", "American Airlines");
    public static final AirlineAutoCompleterEntity BRITISH = newAirlineEntity("BA", "British Airways");
    public static final AirlineAutoCompleterEntity AIRFRANCE = newAirlineEntity("AF", "Air France");
    public static final AirlineAutoCompleterEntity LUFTHANSA = newAirlineEntity("LH", "Lufthansa");

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw
     * UnsupportedOperationException. Its order puts INDIGO and JET ahead of AIRINDIA, which
     * differs from declaration order.
     */
    public static final List<AirlineAutoCompleterEntity> POPULAR_AIRLINES = Arrays.asList(INDIGO, JET, AIRINDIA,
        GOAIR, SPICEJET, QATAR_AIRWAYS, CATHAY_PACIFIC, EMIRATES, ETIHAD, AMERICAN_AIRLINES, BRITISH,
        AIRFRANCE, LUFTHANSA);

    /**
     * Two-character designator, such as "6E" or "9W"; nothing enforces the length.
     */
    private String airlineCode;
    private String airlineName;

    /**
     * Sets code then name through the setters without validation, so null or empty values are
     * stored as given. The argument order is code first, unlike the airport factory.
     */
    public static AirlineAutoCompleterEntity newAirlineEntity(String airlineCode, String airlineName) {
        AirlineAutoCompleterEntity airportAutoCompleterEntity = new AirlineAutoCompleterEntity();
        airportAutoCompleterEntity.setAirlineCode(airlineCode);
        airportAutoCompleterEntity.setAirlineName(airlineName);
        return airportAutoCompleterEntity;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }
}
