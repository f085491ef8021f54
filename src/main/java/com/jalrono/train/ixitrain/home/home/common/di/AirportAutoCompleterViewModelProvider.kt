/*
 * Builds AirportAutoCompleterViewModel instances as a no-argument function, so callers create one
 * by invoking the provider. It takes the concrete repository but stores it as the
 * AirportSearchRepository interface. Every view model it makes shares that one repository.
 */
package com.jalrono.train.ixitrain.home.home.common.di

import com.jalrono.lib.flights.core.search.repo.AirportSearchRepository
import com.jalrono.lib.flights.core.search.repo.AirportSearchRepositoryImpl
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.AirportAutoCompleterViewModel

/**
 * Implements the function type () -> AirportAutoCompleterViewModel, so provider() and
 * provider.invoke() do the same thing.
 */
internal class AirportAutoCompleterViewModelProvider(repository: AirportSearchRepositoryImpl)
    : () -> AirportAutoCompleterViewModel {

    private val repository: AirportSearchRepository = repository

    /**
     * Returns a new view model on each call; nothing is cached here.
     */
    override fun invoke(): AirportAutoCompleterViewModel {
        return AirportAutoCompleterViewModel(repository)
    }
}
