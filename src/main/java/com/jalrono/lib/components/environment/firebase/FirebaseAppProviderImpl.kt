/*
 * Lazily picks and caches the app instance that getFirebaseApp returns. It reads a mode name from
 * private preferences, defaulting to PRODUCTION. PRODUCTION returns d_2.d(); any other mode passes
 * the context and options to d_2.h under "staging" and returns d_2.e("staging").
 */
package com.jalrono.lib.components.environment.firebase

import android.content.Context
import n6.d_2
import n6.i
import provider.FirebaseAppProvider

class FirebaseAppProviderImpl(private val context: Context, private val appOptions: i) : FirebaseAppProvider {

    private val firebaseAppLazy = lazy {
        val firebaseAppMode = context.getSharedPreferences("env_prefs",
            Context.MODE_PRIVATE
        ).getString("firebaseAppMode", FirebaseAppMode.PRODUCTION.name)
        // valueOf throws IllegalArgumentException if the stored name matches no FirebaseAppMode
        // constant.
        val mode = FirebaseAppMode.valueOf(firebaseAppMode!!)

        when (mode) {
            FirebaseAppMode.PRODUCTION -> {
                d_2.d()
            }
            else -> {
                d_2.h(context, appOptions, "staging")
                d_2.e("staging")
            }
        }
    }

    override fun getFirebaseApp(): d_2 {
        return firebaseAppLazy.value
    }
}
