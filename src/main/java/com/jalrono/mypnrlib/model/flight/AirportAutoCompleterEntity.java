/*
 * Airport suggestions for an autocomplete list. Each pairs a three-letter airport code with a
 * display name shaped as city, country, then airport. The shared constants cover six Indian
 * airports and four international ones, and all ten are gathered in POPULAR_AIRPORTS in
 * declaration order. Instances are mutable, so a setter call on a constant affects every list
 * holding it.
 */
package com.jalrono.mypnrlib.model.flight;

import java.util.Arrays;
import java.util.List;

public class AirportAutoCompleterEntity extends AutoCompleterEntity {

    /**
     * newAirportEntity takes the name first and the code second, which is the reverse of the
     * airline factories.
     */
    public static final AirportAutoCompleterEntity DEL = newAirportEntity(
        "Delhi, India - Indira Gandhi International", "DEL");
    public static final AirportAutoCompleterEntity BOM = newAirportEntity(
        "Mumbai, India - Chatrapati Shivaji International", "BOM");
    public static final AirportAutoCompleterEntity HYD = newAirportEntity(
        "Hyderabad, India - Rajiv Gandhi International Airport", "HYD");
    public static final AirportAutoCompleterEntity BLR = newAirportEntity(
        "Bengaluru, India - Bengaluru International Airport", "BLR");
    public static final AirportAutoCompleterEntity MAA = newAirportEntity(
        "Chennai, India - Chennai International Airport", "MAA");
    public static final AirportAutoCompleterEntity GOI = newAirportEntity(
        "Goa, India - Goa International Airport", "GOI");
    public static final AirportAutoCompleterEntity DXB = newAirportEntity(
        "Dubai, United Arab Emirates - Dubai International(DXB)", "DXB");
    public static final AirportAutoCompleterEntity SIN = newAirportEntity(
        "Singapore, Singapore - Changi(SIN)", "SIN");
    public static final AirportAutoCompleterEntity BKK = newAirportEntity(
        "Bangkok, Thailand - Bangkok(BKK)", "BKK");
    public static final AirportAutoCompleterEntity KUL = newAirportEntity(
        "Kuala Lumpur, Malaysia - Kuala Lumpur Intl(KUL)", "KUL");

    // Top Indian airports and international destinations
    public static final List<AirportAutoCompleterEntity> POPULAR_AIRPORTS = Arrays.asList(
        DEL, BOM, HYD, BLR, MAA, GOI, DXB, SIN, BKK, KUL);

    /**
     * Three-letter code such as "DEL". The international display names also repeat it in
     * parentheses, as in "Changi(SIN)".
     */
    private String airportCode;
    private String airportName;

    /**
     * Both parameters are Strings, so a call written as (code, name) compiles and swaps the
     * fields. For example, newAirportEntity("DEL", "Delhi...") would store "Delhi..." as the code.
     */
    public static AirportAutoCompleterEntity newAirportEntity(String airportName, String airportCode) {
        AirportAutoCompleterEntity airportAutoCompleterEntity = new AirportAutoCompleterEntity();
        airportAutoCompleterEntity.setAirportCode(airportCode);
        airportAutoCompleterEntity.setAirportName(airportName);
        return airportAutoCompleterEntity;
    }

    public String getAirportCode() {
        return airportCode;
    }

    public void setAirportCode(String airportCode) {
        this.airportCode = airportCode;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }
}
