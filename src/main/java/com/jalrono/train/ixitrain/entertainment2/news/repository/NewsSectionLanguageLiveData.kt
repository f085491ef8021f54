/*
 * Publishes the news section's language, starting from the stored language and then following two
 * sources. A code source switches to the app language only when the app language was set more
 * recently than the news language. In that case it looks up the matching language in the store and
 * saves it. A JSON source parses a language and publishes it without saving it. currentLanguage
 * suppresses repeat emissions of the language already held.
 */
package com.jalrono.train.ixitrain.entertainment2.news.repository

import android.preference.PreferenceManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.gson.Gson
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage
import hh.NewsLanguageStore

class NewsSectionLanguageLiveData(
    codeChannel: LiveData<String>,
    jsonChannel: LiveData<String>,
    private val repository: NewsLanguageStore
) : MediatorLiveData<NewsLanguage?>() {

    /**
     * Seeded from storage so that the first value can be published before either source emits.
     */
    private var currentLanguage: NewsLanguage? = repository.savedLanguage()

    init {
        addSource(codeChannel) {
            if (it == null) {
                return@addSource
            }
            // A code equal to the current language's codeEn needs no lookup.
            if (currentLanguage?.codeEn == it) {
                return@addSource
            }
            // Follow the app language only if it was set after the news language
            val sp = PreferenceManager.getDefaultSharedPreferences(repository.context)
            val appLangUpdatedOnTs = sp.getLong("app_lang_set_timestamp", 0L)
            val newsLangUpdatedOnTs = repository.prefs.getLong("news_lang_set_timestamp", 0L)
            // For example, an app timestamp of 200 against a news timestamp of 100 follows the app
            // language. Equal timestamps, or both missing and read as 0, keep the news language.
            if (appLangUpdatedOnTs > newsLangUpdatedOnTs) {
                // If no stored language has this codeEn, nothing changes.
                val newlangObj = repository.languages()?.firstOrNull { ift ->
                    ift.codeEn == it
                }
                if (newlangObj != null && newlangObj != currentLanguage) {
                    currentLanguage = newlangObj
                    repository.saveLanguage(newlangObj)
                    value = currentLanguage
                }
            }
        }
        addSource(jsonChannel) {
            if (it == null) {
                return@addSource
            }
            val newlangObj = Gson().fromJson(it, NewsLanguage::class.java)
            if (currentLanguage != newlangObj) {
                currentLanguage = newlangObj
                value = currentLanguage
            }
        }
        // Publishes the stored language at once, which may be null.
        value = currentLanguage
    }
}
