/*
 * Combined autocomplete entry that stands for either an airline or an airport. The two kinds are
 * told apart by a type string holding an EntityType name. POPULAR_ENTRIES lists five airlines
 * followed by four airports. code holds a two-character airline code or a three-letter airport
 * code, and name holds the display text.
 */
package com.jalrono.mypnrlib.model.flight;

import java.util.Arrays;
import java.util.List;

public class AirportAirlineAutoCompleterEntity extends AutoCompleterEntity {

    /**
     * The type is stored as EntityType.AIRLINE.name(), the String "AIRLINE", so checks must
     * compare names, for example EntityType.valueOf(getType()) == EntityType.AIRLINE.
     */
    public static final AirportAirlineAutoCompleterEntity AIRINDIA = newAirportAirlineEntity(EntityType.AIRLINE.name(), "AI", "Air India");
    public static final AirportAirlineAutoCompleterEntity INDIGO = newAirportAirlineEntity(EntityType.AIRLINE.name(), "6E", "IndiGo");
    public static final AirportAirlineAutoCompleterEntity JET = newAirportAirlineEntity(EntityType.AIRLINE.name(), "9W", "Jet Airways");
    public static final AirportAirlineAutoCompleterEntity GOAIR = newAirportAirlineEntity(EntityType.AIRLINE.name(), "G8", "GoAir");
    public static final AirportAirlineAutoCompleterEntity SPICEJET = newAirportAirlineEntity(EntityType.AIRLINE.name(), "SG", "SpiceJet");

    public static final AirportAirlineAutoCompleterEntity DEL = newAirportAirlineEntity(
        EntityType.AIRPORT.name(), "DEL", "Delhi, India - Indira Gandhi International");
    public static final AirportAirlineAutoCompleterEntity BOM = newAirportAirlineEntity(
        EntityType.AIRPORT.name(), "BOM", "Mumbai, India - Chatrapati Shivaji International");
    public static final AirportAirlineAutoCompleterEntity HYD = newAirportAirlineEntity(
        EntityType.AIRPORT.name(), "HYD", "Hyderabad, India - Rajiv Gandhi International Airport");
    public static final AirportAirlineAutoCompleterEntity BLR = newAirportAirlineEntity(
        EntityType.AIRPORT.name(), "BLR", "Bengaluru, India - Bengaluru International Airport");

    /**
     * A fixed-size list from Arrays.asList, so add or remove throws.
     */
    public static final List<AirportAirlineAutoCompleterEntity> POPULAR_ENTRIES = Arrays.asList(
        INDIGO, JET, AIRINDIA, GOAIR, SPICEJET, DEL, BOM, HYD, BLR);

    /**
     * Only the built-in constants are guaranteed to hold an EntityType name. setType accepts any
     * string, and EntityType.valueOf on an unknown one throws IllegalArgumentException.
     */
    private String type;
    private String code;
    private String name;

    /**
     * Arguments are (type, code, name), all Strings, so swapping them compiles and silently stores
     * the wrong fields.
     */
    public static AirportAirlineAutoCompleterEntity newAirportAirlineEntity(String type, String code, String name) {
        AirportAirlineAutoCompleterEntity airportAirlineAutoCompleterEntity = new AirportAirlineAutoCompleterEntity();
        airportAirlineAutoCompleterEntity.setType(type);
        airportAirlineAutoCompleterEntity.setCode(code);
        airportAirlineAutoCompleterEntity.setName(name);
        return airportAirlineAutoCompleterEntity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only name() of these values is kept on an entity.
     */
    public enum EntityType {
        AIRLINE,
        AIRPORT
    }
}
