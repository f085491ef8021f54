/*
 * Suspends until the given Recomposer finishes. Then, even on cancellation, it clears the view's
 * composition context, but only if that same Recomposer is still attached.
 */
package com.jalrono.design.sdk.utils

import android.view.View
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.compositionContext

internal suspend fun awaitAndUnsetCompositionContext(
    newRecomposer: Recomposer,
    rootView: View,
) {
    try {
        newRecomposer.join()
    } finally {
        // The identity check stops this from wiping a context that something else installed after
        // this Recomposer.
        if (rootView.compositionContext == newRecomposer) {
            rootView.compositionContext = null
        }
    }
}
