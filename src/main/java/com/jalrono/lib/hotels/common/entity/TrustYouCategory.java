/*
 * Groups review data for three aspects of a hotel, service, room and restaurant, as serializable
 * properties. Each aspect is one Category holding a count and a text.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class TrustYouCategory implements Serializable
{
    /**
     * Fixed serial version, so instances serialized earlier can still be read after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -5284085705338730843L;
    private Category          service;
    private Category          room;
    private Category          restaurant;

    public Category getService()
    {
        return service;
    }

    public void setService(Category service)
    {
        this.service = service;
    }

    public Category getRoom()
    {
        return room;
    }

    public void setRoom(Category room)
    {
        this.room = room;
    }

    public Category getRestaurant()
    {
        return restaurant;
    }

    public void setRestaurant(Category restaurant)
    {
        this.restaurant = restaurant;
    }

    /**
     * Count and text for one aspect; the same type is used for all three aspects, and the service
     * prefix on its fields applies to room and restaurant too.
     */
    public static class Category implements Serializable
    {
        private static final long serialVersionUID = -1816446048002034475L;
        private int    serviceCount;
        private String serviceText;

        public int getServiceCount()
        {
            return serviceCount;
        }

        public void setServiceCount(int serviceCount)
        {
            this.serviceCount = serviceCount;
        }

        public String getServiceText()
        {
            return serviceText;
        }

        public void setServiceText(String serviceText)
        {
            this.serviceText = serviceText;
        }
    }
}
