/*
 * Gson-mapped, Serializable description of one bank's EMI offering. The keys "img" and "emiInfo"
 * fill logo and terms. Only bankCode, disclaimer and terms have getters. equals and hashCode use
 * all five fields, so they stay consistent and the type works as a value in sets and maps.
 */
package com.jalrono.payment.card

import com.google.gson.annotations.SerializedName
import com.jalrono.payment.emi.data.EmiTerm
import java.io.Serializable

class EmiOption(
    @SerializedName("bankCode")
    private val bankCode: String,

    @SerializedName("img")
    private val logo: String,

    @SerializedName("offers")
    private val offers: List<String>,

    @SerializedName("emiInfo")
    private val terms: List<EmiTerm>,

    @SerializedName("disclaimerText")
    private val disclaimer: String?,
) : Serializable {

    fun getBankCode(): String = bankCode

    fun getDisclaimer(): String? {
        return disclaimer
    }

    fun getTerms(): List<EmiTerm> {
        return terms
    }

    /**
     * The lists are compared element by element, so whether terms match depends on EmiTerm's own
     * equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmiOption) return false

        if (bankCode != other.bankCode) return false
        if (logo != other.logo) return false
        if (offers != other.offers) return false
        if (terms != other.terms) return false
        if (disclaimer != other.disclaimer) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination over the same fields as equals. A null disclaimer
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = bankCode.hashCode()
        result = 31 * result + logo.hashCode()
        result = 31 * result + offers.hashCode()
        result = 31 * result + terms.hashCode()
        result = 31 * result + (disclaimer?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EmiOption(bankCode=$bankCode, logo=$logo, offers=$offers, terms=$terms, disclaimer=$disclaimer)"
    }
}
