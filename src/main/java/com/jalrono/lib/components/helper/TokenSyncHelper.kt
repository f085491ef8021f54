/*
 * Gathers the CleverTap ID and the Google advertising ID into the shared `tokens` map and posts
 * them to a user-sync endpoint. `collectTokens` starts a background GAID fetch and a CleverTap
 * lookup, and passes each result to its callback. `sendTokens` posts whatever `tokens` holds at
 * that moment, so it only sends a full set after both tokens have been stored. A retry counter in
 * the "component_prefs" preferences is shared by both methods: `sendTokens` updates it and
 * `collectTokens` stops at `MAX_RETRY_COUNT`. `AuthStateChangeReceiver` clears the map, resets the
 * counter and collects again.
 */
package com.jalrono.lib.components.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.room.w_2
import network.http.HttpClient
import network.http.HttpRequestType
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.play.core.appupdate.t_2
import com.jalrono.lib.utils.NetworkUtils
import crash.CrashlyticsHolder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import reporting.RecordExceptionRunnable
import core.BaseAsyncTask
import core.TaskResult
import fetch.CleverTapIdCallback
import fetch.CleverTapSyncListener
import fetch.GaidCallback
import fetch.GaidFetchTask
import fetch.GaidPostExecuteListener
import model.SyncResponse
import util.StringUtils

internal object TokenSyncHelper {

    private const val KEY_TOKENS_SEND_RETRY_COUNT = "KEY_TOKENS_SEND_RETRY_COUNT"
    private const val KEY_TOKENS_SENT_TO_SERVER = "KEY_TOKENS_SENT_TO_SERVER"
    /**
     * Counter ceiling, reached either by two failed sends or by one complete successful send.
     */
    private const val MAX_RETRY_COUNT = 2

    /**
     * Insertion order is kept, so the JSON array lists tokens in the order they were added.
     */
    val tokens: LinkedHashMap<TokenType, String> = LinkedHashMap()

    fun hasAllTokens(): Boolean {
        // `all` on an empty array is true, so the `isNotEmpty` check keeps an empty enum from
        // counting as complete. With two types, both keys must be present.
        return TokenType.values().all { tokens.containsKey(it) }
                && TokenType.values().isNotEmpty()
    }

    private fun getSavedSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("component_prefs", Context.MODE_PRIVATE)
    }

    fun sendTokens(context: Context) {
        val syncTokensTask = SyncTokensTask()
        val sharedPrefs = getSavedSharedPreferences(context)

        // Count attempts until all tokens are synced
        syncTokensTask.setPostExecuteListener(object : BaseAsyncTask.OnPostExecuteListener<Boolean> {
            override fun onPostExecute(result: TaskResult<Boolean>) {
                // A successful request with only one of the two tokens still counts as a failed
                // attempt.
                if (result.isSuccessful && hasAllTokens()) {
                    // Jumping straight to the ceiling stops any further collection until the
                    // counter is reset.
                    sharedPrefs.edit()
                        .putInt(KEY_TOKENS_SEND_RETRY_COUNT, MAX_RETRY_COUNT)
                        .commit()
                } else {
                    // For example, 0 becomes 1 after one failure and 2 after a second, and then
                    // `collectTokens` returns early.
                    val retryCount = sharedPrefs.getInt(KEY_TOKENS_SEND_RETRY_COUNT, 0)
                    sharedPrefs.edit()
                        .putInt(KEY_TOKENS_SEND_RETRY_COUNT, retryCount + 1)
                        .commit()
                }
            }
        })

        syncTokensTask.execute(tokens)
    }

    fun collectTokens(context: Context) {
        val sharedPrefs = getSavedSharedPreferences(context)
        val retryCount = sharedPrefs.getInt(KEY_TOKENS_SEND_RETRY_COUNT, 0)
        // Once the count reaches 2, no fetching or listener registration happens.
        if (retryCount >= MAX_RETRY_COUNT) {
            return
        }

        val gaidTaskListener = GaidCallback(context, 0)
        val gaidTask = GaidFetchTask()
        gaidTask.setPostExecuteListener(GaidPostExecuteListener(gaidTaskListener))
        gaidTask.execute(context)

        val adTask = t_2.i()

        // Get current account clever-tap id
        val cleverTapCallback = CleverTapIdCallback(context, 0)
        // An exception here leaves `cleverTap` null, so it is handled by the same error path as a
        // missing instance.
        var cleverTap: CleverTapAPI? = null
        try {
            cleverTap = CleverTapAPI.getDefaultInstance(context)
        } catch (e: Exception) {
            // A failed lookup is reported below like a missing instance
        }

        if (cleverTap != null) {
            val cleverTapId = cleverTap.cleverTapID
            // An empty ID is not forwarded, but the sync listener is still registered, so a later
            // ID can reach the same callback.
            if (StringUtils.isNotEmpty(cleverTapId)) {
                cleverTapCallback.onResult(TaskResult(cleverTapId))
            }

            // Listen for CleverTap sync updates
            cleverTap.setSyncListener(CleverTapSyncListener(cleverTap, cleverTapCallback))
        } else {
            cleverTapCallback.onResult(TaskResult(Exception("Unable to obtain an instance of CleverTapAPI")))
        }

    }

    enum class TokenType {
        CLEVERTAP,
        GAID,
    }

    private class SyncTokensTask : BaseAsyncTask<Map<TokenType, String>, Boolean>() {

        override fun doInBackground(vararg params: Map<TokenType, String>): TaskResult<Boolean> {
            try {
                val serviceIdentifiers = JSONArray()

                // Each entry becomes a JSON object with `client`, `fieldName` and `fieldValue`.
                // For example, CLEVERTAP "abc" becomes
                // {"client":"CLEVERTAP","fieldName":"oId","fieldValue":"abc"}.
                val syncTokens = params[0].filterValues { it != null }
                for (entry in syncTokens.entries) {
                    val serviceIdentifier = JSONObject()
                    if (entry.key == TokenType.CLEVERTAP) {
                        serviceIdentifier.put("client", "CLEVERTAP")
                        serviceIdentifier.put("fieldName", "oId")
                        serviceIdentifier.put("fieldValue", entry.value)
                    } else if (entry.key == TokenType.GAID) {
                        serviceIdentifier.put("client", "ADID")
                        serviceIdentifier.put("fieldName", "adId")
                        serviceIdentifier.put("fieldValue", entry.value)
                    }
                    serviceIdentifiers.put(serviceIdentifier)
                }

                val body = JSONObject()
                body.put("serviceIdentifiers", serviceIdentifiers)

                val url = NetworkUtils.getBaseUrl() + "/api/v2/users/sync/notification/tokens"
                // The body looks like {"serviceIdentifiers":[...]} and is posted to the base URL
                // plus the token-sync path.
                val response = HttpClient.execute(
                    SyncResponse::class.java,
                    url, HttpRequestType.POST, body.toString(), true
                )
                return TaskResult(response.isSuccess)
            } catch (e: JSONException) {
                // Record a non-fatal exception with Crashlytics
                val controller = CrashlyticsHolder.getInstance().core.g
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                w_2.a(controller.e, RecordExceptionRunnable(controller, currentTimeMillis, e, thread))
            } catch (e: IOException) {
                // Record a non-fatal exception with Crashlytics
                val controller = CrashlyticsHolder.getInstance().core.g
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                w_2.a(controller.e, RecordExceptionRunnable(controller, currentTimeMillis, e, thread))
            }
            // Reached only after a caught JSON or I/O exception. Any other exception type
            // propagates out of the task.
            return TaskResult(Exception("Unable to sync tokens"))
        }
    }

    class AuthStateChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Throws if the context is null.
            val sharedPrefs = getSavedSharedPreferences(context!!)
            // Clearing the sent flag and zeroing the counter lets `collectTokens` run again for
            // the new account.
            sharedPrefs.edit()
                .putBoolean(KEY_TOKENS_SENT_TO_SERVER, false)
                .putInt(KEY_TOKENS_SEND_RETRY_COUNT, 0)
                .commit()
            // Tokens from the previous account are dropped so that they are not sent under the new
            // state.
            tokens.clear()
            val appContext = context.applicationContext
            collectTokens(appContext)
        }
    }
}
