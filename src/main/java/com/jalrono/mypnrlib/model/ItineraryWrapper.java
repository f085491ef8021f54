package com.jalrono.mypnrlib.model;

import java.util.Date;

/**
 * The trip that the sync sends around one itinerary: id, name, version and creation date (the
 * itineraries are added to its JSON by the caller).
 */
public class ItineraryWrapper {

    private String id;
    private String name;
    private int version;
    private Date creationDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
