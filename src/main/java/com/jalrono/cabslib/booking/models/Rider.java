/*
 * Serializable rider record whose name and boolean me flag are set and read through accessors; me
 * stays false until setMe is called.
 */
package com.jalrono.cabslib.booking.models;

import java.io.Serializable;

public class Rider implements Serializable {

    private String riderId;
    private String name;
    private boolean me;

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean aMe) {
        me = aMe;
    }

}
