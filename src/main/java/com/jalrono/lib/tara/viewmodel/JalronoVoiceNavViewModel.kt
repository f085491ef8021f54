package com.jalrono.lib.tara.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrono.lib.tara.model.VoaResponseModel

/** Holds the assistant's latest response and the requests in flight. */
class JalronoVoiceNavViewModel : ViewModel() {
    var voaLiveData: MutableLiveData<VoaResponseModel> = MutableLiveData()
    var navigationHelper: VoiceQueryTask? = null
    var suggestionHelper: VoaStartTask? = null
}
