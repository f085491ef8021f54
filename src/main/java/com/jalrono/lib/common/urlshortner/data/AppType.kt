/*
 * Pairs each app kind with the lowercase string stored in `appType`.
 */
package com.jalrono.lib.common.urlshortner.data

enum class AppType(val appType: String) {
    FLIGHTS("flights"),
    TRAINS("trains")
}
