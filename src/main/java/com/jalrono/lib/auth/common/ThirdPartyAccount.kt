/*
 * Holds a Gson-mapped account record whose raw type string is resolved to a Type on every read,
 * falling back to UNKNOWN. Accounts sort by modified date, newest first. They can be reduced to a
 * snapshot holding only the link flag, user id and raw type string. Equality and hashing use all
 * six stored fields, aadharLinkStatus included.
 */
package com.jalrono.lib.auth.common

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ThirdPartyAccount constructor(
    @SerializedName("accountUserId") var accountUserId: String?,
    @SerializedName("createdDate") var createdDate: Long?,
    @SerializedName("modifiedDate") var modifiedDate: Long?,
    @SerializedName("thirdPartyAccountType") private val _thirdPartyAccountTypeString: String?
) : Serializable, Comparable<ThirdPartyAccount> {

    @SerializedName("linked")
    var linked: Boolean? = null

    /**
     * Typed as Any? so any JSON value is accepted; it is read only by equals, hashCode and
     * toString.
     */
    @SerializedName("aadharLinkStatus")
    private var aadharLinkStatus: Any? = null

    /**
     * Scans Type by exact, case-sensitive constant name: "IRCTC" gives IRCTC, while null, "irctc"
     * or any other string gives UNKNOWN.
     */
    val thirdPartyAccountType: ThirdPartyAccount.Type
        get() {
            val retrievedType =
                Type.values()
                    .firstOrNull { it.name == _thirdPartyAccountTypeString }
            if (retrievedType != null) {
                return retrievedType
            }
            return Type.UNKNOWN
        }

    // Most recently modified first; accounts without a modified date sort ahead
    override fun compareTo(other: ThirdPartyAccount): Int {
        // Example: with modified dates 200 and 100 this gives -1 * 1 = -1, so the account dated
        // 200 sorts first.
        return if (modifiedDate != null && other.modifiedDate != null) {
            -1 * modifiedDate!!.compareTo(other.modifiedDate!!)
        } else if (modifiedDate == null && other.modifiedDate == null) {
            0
        } else if (modifiedDate == null) {
            -1
        } else {
            1
        }
    }

    /**
     * The snapshot drops both dates and aadharLinkStatus, keeping the raw type string rather than
     * the resolved Type.
     */
    fun toSnapshot(): ThirdPartyAccountSnapshot {
        return ThirdPartyAccountSnapshot(
            linked = linked,
            accountUserId = accountUserId,
            _thirdPartyAccountTypeString = _thirdPartyAccountTypeString
        )
    }

    override fun toString(): String {
        return "ThirdPartyAccount(aadharLinkStatus=$aadharLinkStatus, accountUserId=$accountUserId, createdDate=$createdDate, linked=$linked, modifiedDate=$modifiedDate, _thirdPartyAccountTypeString=$_thirdPartyAccountTypeString)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThirdPartyAccount) {
            return false
        }
        if (aadharLinkStatus != other.aadharLinkStatus) {
            return false
        }
        if (accountUserId != other.accountUserId) {
            return false
        }
        if (createdDate != other.createdDate) {
            return false
        }
        if (linked != other.linked) {
            return false
        }
        if (modifiedDate != other.modifiedDate) {
            return false
        }
        if (_thirdPartyAccountTypeString != other._thirdPartyAccountTypeString) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = aadharLinkStatus?.hashCode() ?: 0
        result = 31 * result + (accountUserId?.hashCode() ?: 0)
        result = 31 * result + (createdDate?.hashCode() ?: 0)
        result = 31 * result + (linked?.hashCode() ?: 0)
        result = 31 * result + (modifiedDate?.hashCode() ?: 0)
        result = 31 * result + (_thirdPartyAccountTypeString?.hashCode() ?: 0)
        return result
    }

    /**
     * thirdPartyAccountType matches on the constant name, not on value or the SerializedName
     * annotation.
     */
    enum class Type(val value: String) {

        @SerializedName("IRCTC")
        IRCTC("IRCTC"),

        UNKNOWN("UNKNOWN");

        /**
         * Returns value, which for both constants equals the constant's name.
         */
        override fun toString() = value
    }
}
