/*
 * Abstract base for autocomplete results, holding an int id and a string id set at construction
 * and exposed read-only through getXid and getMId.
 */
package com.jalrono.lib.hotels.searchform.entity;

public abstract class BaseAutoCompleterSearchEntity {
    private int intId;
    private String stringId;

    public BaseAutoCompleterSearchEntity(int intId, String stringId) {
        this.intId = intId;
        this.stringId = stringId;
    }

    public int getXid() {
        return intId;
    }

    public String getMId() {
        return stringId;
    }

}
