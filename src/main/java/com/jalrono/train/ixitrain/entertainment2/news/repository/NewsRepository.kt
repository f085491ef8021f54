/*
 * Fetches and caches news cities, single posts and notification settings by combining a remote
 * source, a local source, the entertainment database and shared preferences. getCities and
 * getNotificationSettings try local copies first, then fetch remotely and hand the remote result
 * to the local source on a miss. getPostById works the other way round: it asks the server first
 * and falls back to the database. For the exception types it catches, failures come back as a
 * TaskResult holding an exception instead of being thrown. The selected city and language live in
 * preferences and are exposed as LiveData built in init.
 */
package com.jalrono.train.ixitrain.entertainment2.news.repository

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.core.state.i_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.train.ixitrain.entertainment2.common.data.EntertainmentDatabase
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCity
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsCityResponse
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsLanguage
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsNotificationSettings
import com.jalrono.train.ixitrain.entertainment2.news.data.model.NewsPost
import files.FileUtils
import java.io.File
import java.io.IOException
import android.database.SQLException
import language.LanguageUtils
import messages.ErrorMessages
import newsdata.NewsLocalDataSource
import newsdata.NewsRemoteDataSource
import newsdb.NewsDao
import org.json.JSONException
import org.json.JSONObject
import preferences.PreferenceLiveData
import tasks.TaskResult
import utils.JsonUtils

@StabilityInferred(parameters = 0)
class NewsRepository(
    val application: Application
) {
    enum class SourceType {
        LOCAL,
        REMOTE
    }

    private val remoteDataSource: NewsRemoteDataSource = NewsRemoteDataSource(application)
    private val localDataSource: NewsLocalDataSource = NewsLocalDataSource(application)

    /**
     * Built from the app-wide language preference, which defaults to the app's default language
     * code, together with the news-specific selected_language preference and the local source.
     */
    private val languageStore: NewsLanguageLiveData
    /**
     * Follows the selected_city preference, mapping each non-null stored string through i_2.a with
     * the NewsCity class and a null string to null.
     */
    val cityLiveData: LiveData<NewsCity?>

    init {
        val selectedLanguage =
            PreferenceLiveData.stringLiveData(localDataSource.preferences, "selected_language", "")
        this.languageStore =
            NewsLanguageLiveData(
                PreferenceLiveData.stringLiveData(
                    PreferenceManager.getDefaultSharedPreferences(
                        localDataSource.context
                    ), "language", LanguageUtils.getDefaultAppLanguageCode()
                ),
                selectedLanguage, localDataSource
            )

        cityLiveData = Transformations.map(
            PreferenceLiveData.stringLiveData(localDataSource.preferences, "selected_city", "")
        ) { string ->
            if (string != null) i_2.a(
                string,
                NewsCity::class.java
            ) else null
        }
    }

    /**
     * Saves the city choice for a language, or deletes it when selectedCityId is null. An
     * SQLException is only reported to Crashlytics and not rethrown, so callers get no failure
     * signal.
     */
    fun cacheCityForLanguage(
        langId: String,
        selectedCityId: String?
    ) {
        try {
            val newsDao: NewsDao = EntertainmentDatabase.getInstance(localDataSource.context).newsDao()
            if (selectedCityId != null) {
                newsDao.saveSelectedCity(langId, selectedCityId)
            } else {
                newsDao.deleteSelectedCity(langId)
            }
        } catch (sqlException: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(sqlException)
        }
    }

    /**
     * Offline, this fails at once with the generic error, even when cities are cached locally.
     * Online, a successful local result is returned as is; otherwise the remote source is queried.
     */
    fun getCities(langId: String): TaskResult<MutableList<NewsCity>> {
        return if (!NetworkUtils.isConnected(application)) {
            TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(application)))
        } else {
            val localResult: TaskResult<NewsCityResponse> =
                localDataSource.getCities(langId)
            if (localResult.isSuccess()) {
                return TaskResult(localResult.data.getCities())
            }
            val remoteResult: TaskResult<NewsCityResponse?> =
                remoteDataSource.getCities(langId)
            // saveCities receives the whole remote TaskResult, failures included, before the
            // cities or the exception are returned.
            localDataSource.saveCities(remoteResult)
            if (remoteResult.isSuccess()) {
                return TaskResult(remoteResult.data.getCities())
            }
            TaskResult(remoteResult.exception)
        }
    }

    /**
     * The server is asked first; any failed result, including one carrying a server error message,
     * falls back to the post stored in the database under the same id.
     */
    fun getPostById(postId: String): TaskResult<NewsPost> {
        // Posts a JSON body with the postId to the getPostById endpoint on the host prefix; a null
        // response gives the generic error.
        var result: TaskResult<NewsPost> = try {
            val url: String =
                NetworkUtils.getJalronoPrefixHost() + "/entertainment/v1/getPostById"
            val jsonObject = JSONObject()
            jsonObject.put("postId", postId)
            val response =
                remoteDataSource.post(url, jsonObject.toString())
            if (response != null) {
                val json = JSONObject(response)
                // An errors object is checked before data, and its message becomes a plain
                // Exception.
                if (JsonUtils.hasValue(
                        "errors",
                        json
                    )
                ) {
                    TaskResult<NewsPost>(
                        Exception(
                            json
                            .getJSONObject("errors")
                            .getString("message")
                        )
                    )
                } else if (JsonUtils.hasValue(
                        "data",
                        json
                    )
                ) {
                    // getString yields the post's JSON text under data.post, which Gson then maps
                    // to NewsPost.
                    val newspost =
                        Gson().fromJson(
                            json.getJSONObject("data").getString("post"),
                            NewsPost::class.java
                        )
                    TaskResult(newspost)
                } else {
                    TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
                }
            } else {
                TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
            }
        } catch (jSONException: JSONException) {
            jSONException.printStackTrace()
            TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
        } catch (iOException: IOException) {
            iOException.printStackTrace()
            TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
        } catch (jsonSyntaxException: JsonSyntaxException) {
            jsonSyntaxException.printStackTrace()
            TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
        }

        // When the row is missing, the result is the generic error; an SQLException is reported to
        // Crashlytics and becomes the result's exception.
        if (!result.isSuccess()) {
            result = try {
                val localPost: NewsPost? =
                    EntertainmentDatabase.getInstance(localDataSource.context).newsDao().getPostById(postId)
                if (localPost == null) {
                    TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(localDataSource.context)))
                } else {
                    TaskResult(localPost)
                }
            } catch (sqlException: SQLException) {
                FirebaseCrashlytics.getInstance().recordException(sqlException)
                TaskResult(sqlException)
            }
        }

        return result
    }


    /**
     * Offline, this fails at once. Online, the cached file is used when it holds settings for the
     * same langId; otherwise the server is asked and the outcome is stored.
     */
    fun getNotificationSettings(langId: String): TaskResult<NewsNotificationSettings?> {
        if (!NetworkUtils.isConnected(application)) {
            return TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(application)))
        }

        // Cached settings are kept as a file in the app's private files directory.
        val file: File = File(
            localDataSource.context.filesDir.absolutePath + "/entertainment_news_notification_settings"
        )
        val json = if (file.exists())
            FileUtils.readFileAsString(file)
        else
            null

        // Starts as a failure, so a missing, empty or mismatched cache falls through to the remote
        // fetch.
        var localResult: TaskResult<NewsNotificationSettings?> =
            TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(localDataSource.context)))

        if (json != null) {
            // A length of 0 gives 0 xor 1 = 1 and skips parsing; any longer text gives 1 xor 1 = 0
            // and is parsed.
            val isJsonEmpty = (if (json.length == 0) 0 else 1) xor 1
            if (isJsonEmpty == 0) {
                val notificationSettings: NewsNotificationSettings? =
                    i_2.a(json, NewsNotificationSettings::class.java)
                // Settings for another language count as a miss, so changing language forces a
                // remote fetch.
                if (notificationSettings == null || notificationSettings.getLangId() != langId
                ) {
                    localResult = TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(localDataSource.context)))
                } else {
                    localResult = TaskResult(notificationSettings)
                }
            }
        }

        if (localResult.isSuccess()) {
            return localResult
        }

        var remoteResult: TaskResult<NewsNotificationSettings?>
        try {
            // Posts the langId to the notification settings endpoint; as with posts, an errors
            // object wins over data.
            val url: String =
                NetworkUtils.getJalronoPrefixHost() + "/entertainment/v1/getUuidNotificationSettings"
            val jsonObject = JSONObject()
            jsonObject.put("langId", langId)
            val response: String? = remoteDataSource.post(url, jsonObject.toString())
            if (response != null) {
                val json = JSONObject(response)
                Log.wtf("SETINGS", json.toString())
                remoteResult = if (JsonUtils.hasValue("errors", json)) {
                    TaskResult(
                        Exception(
                            json.getJSONObject("errors").getString("message")
                        )
                    )
                } else if (JsonUtils.hasValue("data", json)) {
                    // Unlike getPostById, the data value itself is the settings object.
                    val ns: NewsNotificationSettings = Gson().fromJson<NewsNotificationSettings>(
                        json.getString("data"),
                        NewsNotificationSettings::class.java
                    )
                    TaskResult(ns)
                } else {
                    TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
                }
            } else {
                remoteResult = TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
            }
        } catch (iOException: IOException) {
            iOException.printStackTrace()
            remoteResult = TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
        } catch (jSONException: JSONException) {
            jSONException.printStackTrace()
            remoteResult = TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
        } catch (jsonSyntaxException: JsonSyntaxException) {
            jsonSyntaxException.printStackTrace()
            remoteResult = TaskResult(DefaultAPIException(ErrorMessages.getGenericErrorMessage(remoteDataSource.context)))
        }

        // Every remote outcome, failures included, is handed to saveNotificationSettings with the
        // langId before being returned.
        localDataSource.saveNotificationSettings(langId, remoteResult)
        return remoteResult
    }

    /**
     * Synchronous read of the preference that cityLiveData follows; returns null when the key is
     * absent.
     */
    fun getSelectedCity(): NewsCity? {
        val json: String? = localDataSource.preferences.getString("selected_city", null)
        return if (json != null) {
            i_2.a(
                json,
                NewsCity::class.java
            )
        } else null
    }

    /**
     * Gson writes a null city as the JSON text null instead of removing the key; commit writes
     * synchronously and its boolean result is ignored.
     */
    fun saveSelectedCity(city: NewsCity?) {
        val editor: SharedPreferences.Editor = localDataSource.preferences.edit()
        editor.putString("selected_city", Gson().toJson(city))
        editor.commit()
    }

    /**
     * Returns null when the language store has no value yet or that value is null.
     */
    fun getSelectedLanguageId(): String? {
        val language: NewsLanguage? = languageStore.getValue()
        return language?.getLangId()
    }
}
