/*
 * Fetches CMS content for the testimonials section and exposes it as LiveData. The constructor
 * builds a service and repository from the shared network client. getFcContent then loads content
 * for one language inside viewModelScope and sets fcContent to each successful result.
 */
package com.jalrono.train.ixitrain.home.home.sections.fctestimonials.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrono.lib.utils.http.NetworkManager
import com.jalrono.train.ixitrain.common.fcunifiedwidget.FcUnifiedWidgetRepositoryImpl
import com.jalrono.train.ixitrain.common.fcunifiedwidget.model.FcCMSContent
import kotlinx.coroutines.launch
import api.FcUnifiedWidgetService

class FcTestimonialViewModel : ViewModel() {
    val fcContent = MutableLiveData<FcCMSContent>()

    private val repository: FcUnifiedWidgetRepositoryImpl

    /**
     * Construction throws IllegalStateException while NetworkManager.client is still null.
     */
    init {
        // Initialize repository
        val networkManager = checkNotNull(NetworkManager.client) {
            "NetworkManager not initialized. Please call init()"
        }
        val service = networkManager.serviceFactory().create(FcUnifiedWidgetService::class.java)
        repository = FcUnifiedWidgetRepositoryImpl(service)
    }

    fun getFcContent(languageCode: String) {
        viewModelScope.launch {
            // On failure fcContent keeps its previous value and observers are not notified.
            repository.getContent(languageCode).onSuccess {
                fcContent.value = it
            }
        }
    }
}
