package com.jalrono.lib.hotels.searchform.entity;

/**
 * City suggestion row: the city's int id and string id, its name, state and country.
 */
public final class AutoCompleterCitySearchEntity extends BaseAutoCompleterSearchEntity {

    private String city;
    private String state;
    private String country;

    public AutoCompleterCitySearchEntity(int id, String key, String city, String state, String country) {
        super(id, key);
        this.city = city;
        this.state = state;
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
