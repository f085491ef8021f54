/*
 * Exposes the device's Settings.Secure.ANDROID_ID, reading it through the context's content
 * resolver on first access and caching it.
 */
package com.jalrono.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Silences the lint warning about reading hardware identifiers.
 */
@SuppressLint("HardwareIds")
internal class DeviceIdFactory(
    private val context: Context
) {

    /**
     * Retrieves the device ID reported by {@link Settings.Secure#ANDROID_ID}.
     */
    val deviceID: String by lazy {
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }
}
