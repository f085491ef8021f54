/*
 * Callback that ignores the result value and wraps the throwable in Resource.Failure for the
 * optional listener. A null listener does nothing.
 */
package com.jalrono.lib.auth.thirdpartyaccounts

import fd.Resource
import pb.ResultCallback

internal class LinkAccountFailureCallback(
    private val onResult: ResultCallback<Resource<Boolean>>?
) : (Boolean?, Throwable?) -> Unit {

    override operator fun invoke(result: Boolean?, throwable: Throwable?) {
        onResult?.onResult(
            Resource.Failure(throwable)
        )
    }
}
