/*
 * Personal details of one passenger, with a flag marking the primary traveller.
 */
package com.jalrono.lib.bus.booking.entity;

import java.io.Serializable;

public class Traveller implements Serializable
{
    private static final long serialVersionUID = -3761624856743077991L;

    private String id;

    private boolean primary;

    private String title;

    private String firstName;

    private String lastName;

    private String gender;

    private int age;

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean isPrimary()
    {
        return primary;
    }

    public void setPrimary(boolean primary)
    {
        this.primary = primary;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setAge(int age)
    {
        this.age = age;
    }

    /**
     * Joins first and last name with one space and leaves out the space when the last name is
     * null. First "A" and last "B" give "A B"; last null gives "A". An empty last name still adds
     * a trailing space, and a null first name appears as the text null.
     */
    public String getFullName()
    {
        return getFirstName() + (getLastName() == null ? "" : " " + getLastName());
    }
}
