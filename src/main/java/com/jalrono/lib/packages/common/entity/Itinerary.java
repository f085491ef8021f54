/*
 * Serializable record of one itinerary day: its order, name, description and meal text.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

public class Itinerary implements Serializable
{

    private static final long serialVersionUID = -5000312717845791606L;

    /**
     * order can be set but has no getter here, so an itinerary's position cannot be read from this
     * class. It defaults to 0.
     */
    public void setOrder(int order)
    {
        this.order = order;
    }

    private int order;

    private String description;

    private String name;

    private String meal;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMeal()
    {
        return meal;
    }

    public void setMeal(String meal)
    {
        this.meal = meal;
    }

}
