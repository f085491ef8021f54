/*
 * Holds a transaction id and amount as a Serializable value with read-only accessors, equality
 * over both fields and a matching hash.
 */
package com.jalrono.payment.paylater

import java.io.Serializable

class PaymentData : Serializable {
	private var txnId: String? = null

	private var amount: Float? = null

	fun txnId(): String? = txnId

	fun amount(): Float? = amount

	override fun toString(): String = "PaymentData(txnId=$txnId, amount=$amount)"

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		if (txnId != (other as PaymentData).txnId) return false
		if (amount != other.amount) return false
		return true
	}

	override fun hashCode(): Int {
		// A null txnId or amount hashes to 0, matching equals, which treats two nulls as equal.
		var result = txnId.hashCode()
		result = 31 * result + amount.hashCode()
		return result
	}
}
