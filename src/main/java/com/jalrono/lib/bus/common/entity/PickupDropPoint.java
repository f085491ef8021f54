/*
 * Describes one pickup or drop stop: ids, address, landmark, locality, the time both as a Date and
 * as a separate string, and a list of phone numbers. The phone numbers can only be set as a list
 * and read back as one joined string through joinPhoneNos. Every other field is a plain property
 * with a getter and a setter.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PickupDropPoint implements Serializable {

    private static final long serialVersionUID = 5054167611360462972L;

    private Date time;

    private String pickUpDropId;

    private String address;

    private String landmark;

    private String providerPickupDropId;

    private String locality;

    /**
     * Holds the time as text next to the Date field; nothing here keeps the two consistent.
     */
    private String pickupDropPointTime;

    private ArrayList<String> phoneNos;

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getPickUpDropId() {
        return pickUpDropId;
    }

    public void setPickUpDropId(String pickUpDropId) {
        this.pickUpDropId = pickUpDropId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getProviderPickupDropId() {
        return providerPickupDropId;
    }

    public void setProviderPickupDropId(String providerPickupDropId) {
        this.providerPickupDropId = providerPickupDropId;
    }

    public void setPhoneNos(ArrayList<String> phoneNos) {
        this.phoneNos = phoneNos;
    }

    /**
     * Appends the numbers in list order with no separator, so ["111","222"] gives "111222". A null
     * list returns null, while an empty list returns "". The raw Iterator makes append take an
     * Object, so a null element adds the text "null".
     */
    public String joinPhoneNos() {
        StringBuilder sb = new StringBuilder();
        if(phoneNos != null) {
            Iterator it = phoneNos.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public String getPickupDropPointTime() {
        return pickupDropPointTime;
    }

    public void setPickupDropPointTime(String pickupDropPointTime) {
        this.pickupDropPointTime = pickupDropPointTime;
    }
}
