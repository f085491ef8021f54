/*
 * View model that builds a PersonalisationHelper for the application when created and keeps a
 * private flag, delegated to unsafeLazy, holding PersonalisationHelper.isPersonalisationAvailable
 * for the same application.
 */
package com.jalrono.train.ixitrain.personalisation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalrono.train.ixitrain.personalise.PersonalisationHelper
import com.jalrono.train.ixitrain.util.unsafeLazy

class PersonalisationViewModel(application: Application) : AndroidViewModel(application) {

    init {

        MutableLiveData<Boolean>()

        PersonalisationHelper(application)
    }

    /*personalisation available or not */
    private val personalisationAvailable: Boolean by unsafeLazy {
        PersonalisationHelper.isPersonalisationAvailable(getApplication<Application>())
    }
}
