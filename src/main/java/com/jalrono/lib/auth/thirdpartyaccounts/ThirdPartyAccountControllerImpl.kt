/*
 * Links and unlinks third-party accounts. It edits ThirdPartyAccount objects in memory, then sends
 * the changed ones to ThirdPartyAccountRepository through updateThirdPartyAccount. Repository
 * calls run in GlobalScope coroutines on the default dispatcher, so the ResultCallback arguments
 * are called later and off the caller's thread. The caller's lists and account objects change
 * before the repository answers, and nothing here reverts them when the update fails.
 */
package com.jalrono.lib.auth.thirdpartyaccounts

import com.jalrono.lib.auth.common.AccountUpdateRequest
import com.jalrono.lib.auth.common.ThirdPartyAccount
import fd.Resource
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pb.ResultCallback
import q1.asFailure
import q1.asSuccess
import x9.ThirdPartyAccountRepository

class ThirdPartyAccountControllerImpl(private val repository: ThirdPartyAccountRepository) {

    fun deLinkAccount(
        accounts: MutableList<ThirdPartyAccount>,
        thirdPartyAccountType: ThirdPartyAccount.Type,
        onRemovedListener: ResultCallback<List<ThirdPartyAccount>>,
        onResult: ResultCallback<Resource<Boolean>>
    ) {
        // Matching accounts are removed, stamped, and then appended, so the list keeps its size
        // but reorders. For example, [A(g), B(f), C(g)] unlinked for type g becomes [B, A, C].
        val accountsToBeRemoved: MutableList<ThirdPartyAccount> = ArrayList()
        accountsToBeRemoved.addAll(accounts.filter {
            it.type == thirdPartyAccountType
        })
        accounts.removeAll(accountsToBeRemoved)
        val updatedAccounts: MutableList<ThirdPartyAccount> = ArrayList()
        updatedAccounts.addAll(accountsToBeRemoved)
        // One timestamp is used for both deLinkedAt and updatedAt on every unlinked account.
        val timestamp = System.currentTimeMillis()
        updatedAccounts.forEach { account ->
            account.deLinkedAt = timestamp
            account.updatedAt = timestamp
            account.active = false
        }
        accounts.addAll(updatedAccounts)
        updateThirdPartyAccount(updatedAccounts) {
            // onResult receives every outcome. onRemovedListener is called only on success, with
            // the list that was already changed.
            onResult.onResult(it)
            if (it is Resource.Success) {
                onRemovedListener.onResult(accounts)
            }
        }
    }

    fun getThirdPartyAccounts(callback: ResultCallback<List<ThirdPartyAccount>>) {
        // Remains empty when the fetch fails or returns null or no accounts. In those cases the
        // callback gets an empty list rather than null.
        var thirdPartyAccountList: List<ThirdPartyAccount> = ArrayList()
        GlobalScope.launch {
            val response = repository.fetchAccounts()
            if (response.isSuccess && response.asSuccess().data.result?.accounts != null && !response.asSuccess().data.result?.accounts.isNullOrEmpty())
                thirdPartyAccountList = response.asSuccess().data.result?.accounts!!
            callback.onResult(thirdPartyAccountList)
        }
    }

    /**
     * Update external login id
     * @param externalID: the external id to link
     * @param existingAccounts: existing accounts
     */
    fun linkAccount(
        externalID: String?,
        existingAccounts: MutableList<ThirdPartyAccount>?,
        thirdPartyAccountType: ThirdPartyAccount.Type,
        onAddedListener: ResultCallback<List<ThirdPartyAccount>>,
        onResult: ResultCallback<Resource<Boolean>>?
    ) {
        val linkedThirdPartyAccounts: MutableList<ThirdPartyAccount> = ArrayList()
        // Every account of the requested type is marked inactive in place, which also changes the
        // caller's objects. A null existingAccounts list leaves only the new account.
        existingAccounts?.forEach {
            if (it.type == thirdPartyAccountType) {
                it.active = false
                linkedThirdPartyAccounts.add(it)
            }
        }
        // The match is on externalId among the accounts of the given type.
        val existingAccount = linkedThirdPartyAccounts.firstOrNull {
            it.externalId == externalID
        }
        val timestamp = System.currentTimeMillis()
        if (existingAccount == null) {
            // With no match, a new account is appended with the current timestamp passed for both
            // time fields. The inactive siblings of that type are sent along with it.
            linkedThirdPartyAccounts.add(
                ThirdPartyAccount(
                    externalID,
                    timestamp,
                    timestamp,
                    thirdPartyAccountType.value
                )
            )
        } else {
            // The matched account gets active set to null and a fresh updatedAt. For example,
            // [X(g,"a"), Y(g,"b")] linked with "b" sends X inactive and Y with active null.
            linkedThirdPartyAccounts[linkedThirdPartyAccounts.indexOf(existingAccount)].active = null
            linkedThirdPartyAccounts[linkedThirdPartyAccounts.indexOf(existingAccount)].updatedAt = timestamp
        }

        updateThirdPartyAccount(
            linkedThirdPartyAccounts,
            LinkAccountCallback(
                onResult,
                onAddedListener,
                linkedThirdPartyAccounts
            )
        )
    }

    fun updateThirdPartyAccount(accounts: List<ThirdPartyAccount>, callback: ResultCallback<Resource<Boolean>>) {
        val accountsToBeUpdated = mutableListOf<AccountUpdateRequest>()
        // Every account is converted to an update request, and the whole batch goes in a single
        // repository call.
        accounts.map {
            accountsToBeUpdated.add(it.toUpdateRequest())
        }
        GlobalScope.launch {
            val response =
                repository.updateAccounts(accountsToBeUpdated)
            // On success the response data becomes the Boolean payload. On failure the
            // repository's error is carried in Resource.Failure.
            val dataWrapper: Resource<Boolean> = if (response.isSuccess) {
                Resource.Success(response.asSuccess().data)
            } else {
                Resource.Failure(response.asFailure().error)
            }
            callback.onResult(dataWrapper)
        }
    }
}
