/*
 * Holds the activity and the notification permission session config, and opens the "common_prefs"
 * shared preferences lazily through the application context. The nested enum names the app points
 * where a permission session can be triggered, and each point carries a label.
 */
package com.jalrono.train.ixitrain.notification

import android.content.Context
import androidx.fragment.app.FragmentActivity

class NotificationSessionManager(
    private val context: FragmentActivity, private val config: NotificationPermissionSessionConfig
) {
    /**
     * Created on first access only, and from the application context so that the preferences
     * handle does not hold the activity.
     */
    private val preferences by lazy {
        context.applicationContext.getSharedPreferences("common_prefs", Context.MODE_PRIVATE)
    }

    enum class SessionTouchPoints(val label: String) {
        ON_APP_LAUNCH_SESSION("App Launch"),
        ON_PNR_ADDITION_SESSION("PNR"),
        ON_CHECKING_RS_SESSION("RS"),
        ON_BOOKING_SUCCESS_SESSION("Booking Success "),
        ON_ALARM_SET_SESSION("Station Alarm"),
        ON_LOGIN_SUCCESS_SESSION(""),
        ON_IRCTC_REGISTRATION_SUCCESS_SESSION(""),
        ON_TICKET_CANCEL_SUCCESS_SESSION(""),
        ON_CX_QUERY_SESSION("")
    }
}
