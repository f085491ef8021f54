/*
 * A Location that carries a single code string, exposed only through its getter.
 */
package com.jalrono.cabslib.common.location;

public class Airport implements Location {
    private String code;

    public String getCode() {
        return code;
    }
}
