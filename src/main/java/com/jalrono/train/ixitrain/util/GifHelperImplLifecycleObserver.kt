/*
 * A lifecycle observer whose private annotated methods the androidx lifecycle library calls on
 * pause, resume and destroy of any owner it is added to; Build.VERSION_CODES.P is API 28.
 */
package com.jalrono.train.ixitrain.util

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

// Every callback fails; pause and resume only from API 28 on.
class GifHelperImplLifecycleObserver : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            throw NullPointerException()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            throw NullPointerException()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        throw NullPointerException()
    }
}
