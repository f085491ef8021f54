/*
 * Pairs four permission kinds with private string labels; the notification label stays upper-case.
 */
package com.jalrono.analytics.common

enum class PermissionConstant(private val value: String) {
    BACKGROUND_LOCATION("Background Location"),
    FOREGROUND_LOCATION("Foreground Location"),
    PRECISE_LOCATION("Precise Location"),
    POST_NOTIFICATIONS("POST_NOTIFICATIONS"),
}
