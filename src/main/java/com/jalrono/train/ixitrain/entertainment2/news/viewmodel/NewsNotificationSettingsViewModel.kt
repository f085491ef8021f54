/*
 * Holds the notification settings screen state. settingsLiveData carries the settings being
 * edited. updateSettings hands them, together with the stored language id, to a
 * SettingsUpdateTask, which is given this view model itself. updateStateLiveData tracks the update
 * through the SettingUpdate states, and settingsResultLiveData holds a loaded settings resource.
 */
package com.jalrono.train.ixitrain.entertainment2.news.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsNotificationSettings
import com.jalrono.train.ixitrain.entertainment2.news.repository.NewsRepository
import core.Resource
import newsdata.SettingsLoadTask
import newsdata.SettingsUpdateTask

class NewsNotificationSettingsViewModel(application: Application) :
    AndroidViewModel(application) {
    val settingsResultLiveData: MutableLiveData<Resource<NewsNotificationSettings>> = MutableLiveData()

    val newsRepository: NewsRepository
    var settingsLoadTask: SettingsLoadTask? = null
    var settingsUpdateTask: SettingsUpdateTask? = null

    // states
    val settingsLiveData: MutableLiveData<NewsNotificationSettings>
    val updateStateLiveData: MutableLiveData<SettingUpdate>
    val updateEnabledLiveData: LiveData<Boolean>

    init {
        newsRepository = NewsRepository(application)
        settingsLiveData = MutableLiveData<NewsNotificationSettings>()
        updateStateLiveData = MutableLiveData<SettingUpdate>()
        // Emits true for every settings value, so it first becomes true once any settings are set,
        // and it is never false.
        updateEnabledLiveData = Transformations.map(
            settingsLiveData
        ) { _ -> true }
    }

    /**
     * Returns silently when no language is stored or no settings are held. Otherwise it cancels a
     * running update so only the latest settings are sent.
     */
    fun updateSettings() {
        val langId: String? = newsRepository.getSelectedLanguageId()
        if (langId == null) {
            return
        }
        val value: NewsNotificationSettings? = settingsLiveData.getValue()
        if (value != null) {
            settingsUpdateTask?.let {
                if (!it.isCancelled) {
                    it.cancel(true)
                }
            }
            settingsUpdateTask = SettingsUpdateTask(this, langId, value).apply {
                execute()
            }
        }
    }

    /**
     * Only the load task is cancelled before the view model is cleared.
     */
    override fun onCleared() {
        settingsLoadTask?.let {
            if (!it.isCancelled) {
                it.cancel(true)
            }
        }
        super.onCleared()
    }

    enum class SettingUpdate {
        UPDATING,
        UPDATE_SUCCESS,
        UPDATE_FAILED
    }
}
