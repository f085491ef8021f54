/*
 * Holds an airline record whose identity is its code alone: equals and hashCode read only code, so
 * two records with different names or types still match as set members or map keys.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

public class Airline implements Serializable {

    private String code;

    private String name;

    private Type type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a plain Airline.
        if (getClass() != obj.getClass())
            return false;
        Airline other = (Airline) obj;
        // Two airlines that both lack a code count as equal.
        if (code == null) {
            return other.code == null;
        }
        return code.equals(other.code);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A null code hashes to 0, which matches equals treating null codes as equal.
        return code != null ? code.hashCode() : 0;
    }

    public enum Type {
        FULL_SERVICE, LOW_COST
    }

}
