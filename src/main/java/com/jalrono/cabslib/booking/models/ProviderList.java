/*
 * Result object holding a list of cab providers, which callers can only set.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.lib.auth.common.AuthResult;

import java.util.List;

public final class ProviderList implements AuthResult {

    private List<CabProvider> providers;

    public void setProviders(List<CabProvider> iproviders) {
        this.providers = iproviders;
    }

}
