/*
 * Describes a booking provider with an id, name, preference, phone number, redirection type and
 * dynamic discount. Its identity is the numeric id alone, which is what lets it key per-provider
 * maps.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

public class Provider implements Serializable {

  public enum RedirectionType {

    APP("app"),
    WEB("web"),
    IXIBOOK("ixiBook");

    private String name;

    RedirectionType(String name) {
      this.name = name;
    }

    public final String getName() {
      return name;
    }

    /**
     * Compares type against each constant's name without regard to case; null or an unknown value
     * falls back to WEB. For example "IXIBOOK" gives IXIBOOK and "sms" gives WEB.
     */
    public static RedirectionType parse(String type) {

      RedirectionType redirectionType = WEB;
      for (RedirectionType eachType : RedirectionType.values()) {
        if (eachType.getName().equalsIgnoreCase(type)) {
          redirectionType = eachType;
          break;
        }
      }

      return redirectionType;
    }
  }

  private int id;

  private String name;

  private int preference;

  private String phoneNo;
  private RedirectionType redirectionType;
  private int dynamicDiscount;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getPreference() {
    return preference;
  }

  public void setPreference(int preference) {
    this.preference = preference;
  }

  public String getPhoneNo() {
    return phoneNo;
  }

  public void setPhoneNo(String phoneNo) {
    this.phoneNo = phoneNo;
  }

  public RedirectionType getRedirectionType() {
    return redirectionType;
  }

  public void setRedirectionType(RedirectionType redirectionType) {
    this.redirectionType = redirectionType;
  }

  public int getDynamicDiscount() {
    return dynamicDiscount;
  }

  public void setDynamicDiscount(int dynamicDiscount) {
    this.dynamicDiscount = dynamicDiscount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Provider provider = (Provider) o;

    // Only id counts: two providers with id 7 but different names are equal and share a hash of 7.
    return id == provider.id;

  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public String toString() {
    // Shows the name, then the id in brackets; e.g. name "Alpha" with id 7 prints "Alpha (7)", and
    // a null name prints "null".
    return name + " (" + id + ")";
  }

}
