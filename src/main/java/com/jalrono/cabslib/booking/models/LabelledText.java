/*
 * Result object pairing a name with a description; both are set through setters and only the name
 * can be read back.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.lib.auth.common.AuthResult;

public final class LabelledText implements AuthResult {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String iname) {
        this.name = iname;
    }

    public void setDescription(String idescription) {
        this.description = idescription;
    }

}
