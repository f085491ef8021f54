/*
 * Describes one cab filter category, identified by its type string, with display name, icons and
 * an optional list of nested sub-filters of the same class. Equality and hash code both use only
 * type. Two filters with the same type but different names or icons are therefore equal, and a set
 * or map keeps just one of them. Type must be non-null before equals or hashCode is called,
 * because both dereference it.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.List;

public class CabFilter implements Serializable {

    private String type;
    private String icon;
    private String unselectedIcon;
    private String displayName;
    private String parentFilterType;
    private String mapIcon;
    private List<CabFilter> subFilterList;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass means an instance of a subclass never equals a plain CabFilter, even
        // with the same type.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CabFilter cabFilter = (CabFilter) o;
        return type.equals(cabFilter.type);
    }

    /**
     * Hashing type alone matches equals, so equal filters always produce the same hash.
     */
    @Override
    public int hashCode() {
        return type.hashCode();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUnselectedIcon(String unselectedIcon) {
        this.unselectedIcon = unselectedIcon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMapIcon() {
        return mapIcon;
    }

    public void setMapIcon(String mapIcon) {
        this.mapIcon = mapIcon;
    }

    public List<CabFilter> getSubFilterList() {
        return subFilterList;
    }

    public void setSubFilterList(List<CabFilter> subFilterList) {
        this.subFilterList = subFilterList;
    }

    public void setParentFilterType(String parentFilterType) {
        this.parentFilterType = parentFilterType;
    }
}
