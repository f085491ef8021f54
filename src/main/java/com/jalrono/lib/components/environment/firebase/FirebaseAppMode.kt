package com.jalrono.lib.components.environment.firebase

/**
 * Different modes of Firebase App.
 */
public enum class FirebaseAppMode {
    /**
     * Represents Production mode of Firebase App.
     */
    PRODUCTION,

    /**
     * Represents Staging mode of Firebase App.
     */
    STAGING
}
