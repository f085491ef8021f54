package com.jalrono.train.ixitrain.home.common

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bussearch.BusSearchRequestRepository
import bussearch.BusSearchRequestViewModel
import com.jalrono.lib.bus.search.repo.BusRepository
import com.jalrono.lib.bus.search.repo.BusSearchDao
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchViewModel

/** Makes the view models of the home's search forms with their repositories. */
class HomeViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        BusSearchViewModel::class.java -> BusSearchViewModel(BusRepository())
        BusSearchRequestViewModel::class.java ->
            BusSearchRequestViewModel(BusSearchRequestRepository(BusSearchDao(context)))
        else -> throw IllegalArgumentException("Unknown view model " + modelClass.name)
    } as T
}
