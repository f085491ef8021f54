/*
 * Serializable holder for a logo string and a name, read and written through plain getters and
 * setters; both fields start null and the setters accept any value.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.paypal;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Model class
 */
@Keep
public final class InfoModel implements Serializable {
    public String logo;
    public String name;

    public final String getLogo() {
        return logo;
    }

    public final String getName() {
        return name;
    }



    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
