/*
 * Describes a booking provider: numeric id, name, priority, redirection type and URL. Equality and
 * hash code use the id alone, so a Provider behaves as a map key or set element by id, whatever
 * its other fields hold.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;

public class Provider implements Serializable {

    private static final long serialVersionUID = -5803754310209159628L;
    private int id;
    private String name;
    private int priority;

    public enum RedirectionType {
        WEB,
        IXIBOOK
    }

    private RedirectionType redirectionType;
    private String url;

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

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public RedirectionType getRedirectionType() {
        return redirectionType;
    }

    public void setRedirectionType(RedirectionType redirectionType) {
        this.redirectionType = redirectionType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only id is compared, so two Providers with the same id but different names or URLs are
     * equal. The getClass check means a subclass instance is never equal to a plain Provider.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Provider provider = (Provider) o;

        if (id != provider.id) return false;

        return true;
    }

    /**
     * Returns the id itself, which stays consistent with equals because both use only id.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
