/*
 * Enumerates the two duration choices for a toast: SHORT and LONG.
 */
package com.jalrono.design.sdk.components.toast

enum class IxiToastDuration {
    SHORT,
    LONG
}
