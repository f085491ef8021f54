/*
 * Callback taking a Boolean that ignores its value and always reports the accounts list it was
 * built with to onRemovedListener.
 */
package com.jalrono.lib.auth.thirdpartyaccounts

import com.jalrono.lib.auth.common.ThirdPartyAccount
import pb.ResultCallback

internal class DeLinkAccountRemovedCallback(
    private val onRemovedListener: ResultCallback<List<ThirdPartyAccount>>,
    private val accounts: List<ThirdPartyAccount>
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        onRemovedListener.onResult(accounts)
    }
}
