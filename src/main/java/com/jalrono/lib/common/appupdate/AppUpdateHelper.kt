package com.jalrono.lib.common.appupdate

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import com.google.android.play.core.appupdate.g
import com.google.android.play.core.appupdate.u_2
import com.google.android.play.core.appupdate.v_2

class AppUpdateHelper private constructor(context: Context) {

    private val preferences: SharedPreferences

    /**
     * Locking on u_2's class means concurrent first constructions set u_2.a only once. Later
     * helpers reuse the stored value.
     */
    private val appUpdateManager = synchronized(u_2::class.java) {
        if (u_2.a == null) {
            // The application context is preferred so the shared value does not hold an Activity.
            // The given context is used only if that is null.
            var ctx = context.applicationContext
            if (ctx == null) {
                ctx = context
            }
            val module = g(ctx, 0)
            u_2.a = v_2(module)
        }
        u_2.a
    }.c.a()

    companion object {

        private var instance: AppUpdateHelper? = null

        @JvmStatic
        fun getInstance(context: Context) = instanceProvider.getInstance(context)

        private val instanceProvider = InstanceProvider()

        internal class InstanceProvider {
            fun getInstance(context: Context): AppUpdateHelper {
                // Fast path without the lock. The null check is repeated inside the lock so two
                // racing callers build one helper.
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

        // Only a success listener is attached, so if fetching the update info fails, no update
        // flow starts.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(w5.d_2.a, { appUpdateInfo ->
            try {
                appUpdateManager.e(appUpdateInfo, updateType, activity)
            } catch (e: IntentSender.SendIntentException) {
                // If the intent cannot be sent, the exception is dropped and the update is not
                // started.
                e.message
            }
        })
    }
}
