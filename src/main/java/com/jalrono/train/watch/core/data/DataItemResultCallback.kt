/*
 * Wraps each delivered DataItem in a successful Result for the optional callback, and drops it
 * when no callback is set.
 */
package com.jalrono.train.watch.core.data

import com.google.android.gms.wearable.DataItem

internal class DataItemResultCallback(
    private val onResult: ((Result<Any>) -> Unit)?
) : (DataItem) -> Unit {
    override fun invoke(result: DataItem) {
        onResult?.invoke(Result.success(result))
    }

}
