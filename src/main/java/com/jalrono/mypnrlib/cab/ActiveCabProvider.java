package com.jalrono.mypnrlib.cab;

import java.io.Serializable;

/**
 * A cab provider that serves a trip's station, as the server lists it; handed on with the cab
 * notification.
 */
public class ActiveCabProvider implements Serializable {

    private int providerId;
    private String providerName;
    private String promoText;

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }
}
