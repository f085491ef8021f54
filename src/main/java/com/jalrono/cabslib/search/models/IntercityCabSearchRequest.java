/*
 * Extends the cab search request with an intercity route: origin and destination cities, optional
 * via cities, and departure and optional return dates, persisted through ORMLite. build turns a
 * Booking into such a request, and toString serializes it to a JSON string with nested city
 * objects. Via cities live in two fields, a plain list and an eagerly loaded foreign collection;
 * setViaCities fills both, and getViaCities prefers the collection.
 */
package com.jalrono.cabslib.search.models;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntercityCabSearchRequest extends CabSearchRequest {

    /**
     * foreignAutoCreate inserts the city row when this request is created and the city has no id
     * yet. foreignAutoRefresh loads all of the city's columns, not just its id, when the request
     * is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private CityEntity originCity;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private CityEntity destinationCity;

    /**
     * Not a database field, so it only holds via cities set in memory; persisted via cities come
     * back through cityEntities.
     */
    private List<CityEntity> viaCities;

    @DatabaseField(canBeNull = false, columnName = "departure_date")
    private Date departureDate;

    @DatabaseField(columnName = "return_date")
    private Date returnDate;

    /**
     * Eager ORMLite foreign collection, filled when the request is queried.
     */
    @ForeignCollectionField(eager = true)
    Collection<CityEntity> cityEntities;

    public CityEntity getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(CityEntity destinationCity) {
        this.destinationCity = destinationCity;
    }

    public CityEntity getOriginCity() {
        return originCity;
    }

    public void setOriginCity(CityEntity originCity) {
        this.originCity = originCity;
    }

    public List<CityEntity> getViaCities() {
        // A persisted collection takes precedence and is copied into a new ArrayList, so edits to
        // the returned list do not touch cityEntities. Without a collection, the in-memory list is
        // returned as is.
        return cityEntities != null ? new ArrayList<>(cityEntities) : viaCities;
    }

    public void setViaCities(List<CityEntity> viaCities) {
        this.viaCities = viaCities;
        // Both fields then refer to the same list object, so getViaCities returns a copy of it
        // while getCityEntities returns the list itself.
        setCityEntities(viaCities);
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public Collection<CityEntity> getCityEntities() {
        return cityEntities;
    }

    public void setCityEntities(Collection<CityEntity> cityEntities) {
        this.cityEntities = cityEntities;
    }

    @Override
    public String toString() {
        JSONObject request = new JSONObject();
        try {
            request.put("latitude", getLatitude());
            request.put("longitude", getLongitude());
            request.put("address", getAddress());
            // departureDate is read without a null check and must be set before calling;
            // returnDate is written only when present. Both dates are written as epoch
            // milliseconds.
            request.put("departureDate", getDepartureDate().getTime());
            if (getReturnDate() != null) {
                request.put("returnDate", getReturnDate().getTime());
            }
            request.put("productType", getProductType().getProductType());

            // originCity and destinationCity are always written, as empty objects when the city is
            // unset. Via cities appear only when cityEntities is non-empty and carry only xId and
            // cityName.
            JSONObject originCity = new JSONObject();
            CityEntity cityEntity = getOriginCity();

            if (cityEntity != null) {
                originCity.put("xId", cityEntity.getXid());
                originCity.put("cityName", cityEntity.getCity());
                originCity.put("state", cityEntity.getState());
            }
            request.put("originCity", originCity);

            JSONObject destinationCity = new JSONObject();
            cityEntity = getDestinationCity();

            if (cityEntity != null) {
                destinationCity.put("xId", cityEntity.getXid());
                destinationCity.put("cityName", cityEntity.getCity());
                destinationCity.put("state", cityEntity.getState());
            }
            request.put("destinationCity", destinationCity);

            if (getCityEntities() != null && getCityEntities().size() > 0) {
                JSONArray viaCities = new JSONArray();
                for (CityEntity cityEntityC : getCityEntities()) {
                    JSONObject viaCity = new JSONObject();
                    viaCity.put("xId", cityEntityC.getXid());
                    viaCity.put("cityName", cityEntityC.getCity());
                    viaCities.put(viaCity);
                }
                request.put("viaCites", viaCities);
            }
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and whatever was put before the
            // failure is still returned.
            e.printStackTrace();
        }
        return request.toString();
    }

    public static IntercityCabSearchRequest build(Booking booking) {
        IntercityCabSearchRequest request = new IntercityCabSearchRequest();
        if (booking.getPickUpLocation() != null) {
            // The pick-up location array holds latitude at index 0 and longitude at index 1.
            request.setLatitude(booking.getPickUpLocation()[0]);
            request.setLongitude(booking.getPickUpLocation()[1]);
        }
        request.setAddress(booking.getPickupAddress());
        request.setProductType(booking.getProductType());
        request.setDepartureDate(new Date(booking.getBookingDate()));
        if (booking.getDropDate() != null) {
            request.setReturnDate(new Date(booking.getDropDate()));
        }

        CityEntity originCity = new CityEntity();
        originCity.setXid(booking.getOriginCityId());
        // Each city name falls back to the booking's pick-up or drop address when it is empty, so
        // a city entity may hold a street address.
        if (StringUtils.isNotEmpty(booking.getOriginCity())) {
            originCity.setCity(booking.getOriginCity());
        } else {
            originCity.setCity(booking.getPickupAddress());
        }
        request.setOriginCity(originCity);

        CityEntity destinationCity = new CityEntity();
        destinationCity.setXid(booking.getDestinationCityId());
        if (StringUtils.isNotEmpty(booking.getDestinationCity())) {
            destinationCity.setCity(booking.getDestinationCity());
        } else {
            destinationCity.setCity(booking.getDropAddress());
        }
        request.setDestinationCity(destinationCity);

        if (booking.getViaCities() != null) {
            List<CityEntity> viaCities = new ArrayList<>(booking.getViaCities().size());
            // Via cities carry only a name. Their xid stays 0, so under CityEntity.equals they all
            // count as equal.
            for (String city : booking.getViaCities()) {
                CityEntity cityEntity = new CityEntity();
                cityEntity.setCity(city);
                viaCities.add(cityEntity);
            }
            request.setViaCities(viaCities);
        }
        return request;
    }
}
