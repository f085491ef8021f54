package com.jalrono.lib.flights.core.search.repo;

import dagger.internal.Factory;

/**
 * A {@link Factory} implementation for
 * {@link com.jalrono.lib.flights.core.search.repo.AirportSearchRepositoryImpl}.
 */
public final class AirportSearchRepositoryImpl_Factory implements Factory<AirportSearchRepositoryImpl> {
    static {
        // Instance created on class load; the reference is not kept.
        new AirportSearchRepositoryImpl_Factory();
    }

    /**
     * Builds a new repository on every call, so callers never share an instance through this
     * factory.
     */
    @Override
    public final AirportSearchRepositoryImpl get() {
        return new AirportSearchRepositoryImpl();
    }
}
