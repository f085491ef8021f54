/*
 * Asks Google Play for app update info and starts the update flow, through one lazily created
 * helper built from the application context.
 */
package com.jalrono.lib.common.appupdate

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions

class AppUpdateHelper private constructor(context: Context) {

    private val preferences: SharedPreferences

    /**
     * The factory keeps the application context, so the manager does not hold an Activity.
     */
    private val appUpdateManager = AppUpdateManagerFactory.create(context)

    companion object {

        private var instance: AppUpdateHelper? = null

        @JvmStatic
        fun getInstance(context: Context) = instanceProvider.getInstance(context)

        private val instanceProvider = InstanceProvider()

        internal class InstanceProvider {
            fun getInstance(context: Context): AppUpdateHelper {
                // This fast path skips locking; the check is repeated inside synchronized so that
                // two racing callers still end up with one instance.
                if (instance != null) return instance!!

                synchronized(this) {
                    instance =
                        if (instance != null) instance!!
                        else AppUpdateHelper(context.applicationContext)
                    return instance!!
                }
            }
        }
    }

    init {
        preferences = context.getSharedPreferences("common_prefs", Context.MODE_PRIVATE)
    }

    fun requestUpdate(activity: Activity, updateType: Int) {

        // The flow starts on the main thread once the update info arrives; if launching it throws
        // SendIntentException, the request simply ends.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, { appUpdateInfo ->
            try {
                appUpdateManager.startUpdateFlow(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(updateType))
            } catch (e: IntentSender.SendIntentException) {
                e.message
            }
        })
    }
}
