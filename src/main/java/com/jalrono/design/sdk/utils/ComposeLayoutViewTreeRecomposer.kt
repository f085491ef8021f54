/*
 * Runs the Recomposer's recompose-and-apply loop, suspending the caller until that loop ends.
 */
package com.jalrono.design.sdk.utils

import androidx.compose.runtime.Recomposer

internal suspend fun runViewTreeRecomposer(recomposer: Recomposer) {
    recomposer.runRecomposeAndApplyChanges()
}
