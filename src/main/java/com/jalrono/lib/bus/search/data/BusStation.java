package com.jalrono.lib.bus.search.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Embedded in BusSearchRequest with the origin_ and destination_ prefixes, so renaming a field
 * renames stored columns.
 */
public class BusStation implements Serializable
{
    /**
     * The JSON key is "stationId", while the stored column suffix is "id".
     */
    @SerializedName(value = "stationId")
    @NonNull
    private String id;

    @SerializedName(value = "stationName")
    @NonNull
    private String name;

    /**
     * Leaves id and name null; both must be set before saving, as their columns are NOT NULL.
     */
    public BusStation() {
    }

    public BusStation(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * To get the id
     *
     * @return the id of type {@link String}
     */
    public final String getId()
    {
        return id;
    }

    /**
     * To get the name
     *
     * @return the name of type {@link String}
     */
    public final String getName()
    {
        return name;
    }

    /**
     * To set the id
     *
     * @param id the id to set of type {@link String}
     */
    public final void setId(String id)
    {
        this.id = id;
    }

    /**
     * To set the name
     *
     * @param name the name to set of type {@link String}
     */
    public final void setName(String name)
    {
        this.name = name;
    }
}
