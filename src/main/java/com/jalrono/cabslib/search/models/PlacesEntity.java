/*
 * Holds a place as an ORMLite-mapped, serializable object: an id, coordinates, an address, an icon
 * resource and a category. It also converts places to and from a flat JSON string. toJsonString
 * writes only the fields that are set and fromJsonString reads back whichever keys are present, so
 * a round trip keeps id, coordinates and address but drops icon and type. Equality and hashing go
 * by placeId alone.
 */
package com.jalrono.cabslib.search.models;

import com.jalrono.cabslib.R;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesEntity implements Serializable {

    private static final long serialVersionUID = -6277580915529445606L;

    /**
     * The primary key. equals and hashCode also depend on it, so it must be set before entities
     * are compared or put in hash collections.
     */
    @DatabaseField(canBeNull = false, columnName = "id", id = true)
    private String placeId;
    @DatabaseField(canBeNull = false, columnName = "latitude")
    private Double latitude;
    @DatabaseField(canBeNull = false, columnName = "longitude")
    private Double longitude;
    @DatabaseField(canBeNull = false, columnName = "address")
    private String address;
    /**
     * Stores an Android drawable resource id; 0 means none was set.
     */
    @DatabaseField(canBeNull = false, columnName = "place_icon")
    private int icon;
    /**
     * New entities start as DEFAULT until a caller picks HOME, WORK or another category.
     */
    @DatabaseField(canBeNull = false, columnName = "type")
    private Type type = Type.DEFAULT;

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIcon() {
        // 0, the int field's default, is replaced by the generic location drawable, so callers
        // never get a 0 resource id.
        if (icon == 0) {
            return R.drawable.ic_location;
        }

        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Leaves placeId null and type DEFAULT; set an id before comparing or hashing the result.
     */
    public static PlacesEntity create(String address, Double latitude, Double longitude) {
        PlacesEntity entity = new PlacesEntity();
        entity.setAddress(address);
        entity.setLatitude(latitude);
        entity.setLongitude(longitude);
        return entity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlacesEntity)) return false;

        PlacesEntity that = (PlacesEntity) o;

        return getPlaceId().equals(that.getPlaceId());

    }

    @Override
    public int hashCode() {
        return getPlaceId().hashCode();
    }

    /**
     * Returns null for null input or malformed JSON. Keys absent from the object leave the
     * matching fields null; for example, {"KEY_ADDRESS":"Main St"} yields an entity with only the
     * address set.
     */
    public static PlacesEntity fromJsonString(String placesEntityString) {
        PlacesEntity placesEntity = null;
        if (placesEntityString != null) {
            placesEntity = new PlacesEntity();
            try {
                JSONObject jsonObject = new JSONObject(placesEntityString);
                if (jsonObject.has("KEY_PLACE_ID")) {
                    placesEntity.setPlaceId(jsonObject.getString("KEY_PLACE_ID"));
                }

                if (jsonObject.has("KEY_LATITUDE")) {
                    placesEntity.setLatitude(jsonObject.getDouble("KEY_LATITUDE"));
                }

                if (jsonObject.has("KEY_LONGITUDE")) {
                    placesEntity.setLongitude(jsonObject.getDouble("KEY_LONGITUDE"));
                }

                if (jsonObject.has("KEY_ADDRESS")) {
                    placesEntity.setAddress(jsonObject.getString("KEY_ADDRESS"));
                }
                return placesEntity;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a null entity. An empty id or address and null coordinates are left out, so
     * an entity with nothing set becomes "{}".
     */
    public static String toJsonString(PlacesEntity placesEntity) {
        if (placesEntity != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (StringUtils.isNotEmpty(placesEntity.getPlaceId())) {
                    jsonObject.put("KEY_PLACE_ID", placesEntity.getPlaceId());
                }

                if (placesEntity.getLatitude() != null) {
                    jsonObject.put("KEY_LATITUDE", placesEntity.getLatitude());
                }

                if (placesEntity.getLongitude() != null) {
                    jsonObject.put("KEY_LONGITUDE", placesEntity.getLongitude());
                }

                if (StringUtils.isNotEmpty(placesEntity.getAddress())) {
                    jsonObject.put("KEY_ADDRESS", placesEntity.getAddress());
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public enum Type {
        DEFAULT, HOME, WORK, SAVED_FOR_OFFLINE, OTHER
    }
}
