/*
 * Callback taking a Boolean that ignores that result and always passes its stored linked-accounts
 * list to onAddedListener.
 */
package com.jalrono.lib.auth.thirdpartyaccounts

import com.jalrono.lib.auth.common.ThirdPartyAccount
import pb.ResultCallback

internal class LinkAccountAddedCallback(
    private val onAddedListener: ResultCallback<List<ThirdPartyAccount>>,
    private val linkedThirdPartyAccounts: MutableList<ThirdPartyAccount>
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        onAddedListener.onResult(linkedThirdPartyAccounts)
    }

}
