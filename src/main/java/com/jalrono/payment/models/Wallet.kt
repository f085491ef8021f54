/*
 * Describes one wallet payment option: identity, display name, payment method, whether it is
 * linked or linkable, and an optional token, balance and icon. Equality compares every field, and
 * the hash mixes them in the same order.
 */
package com.jalrono.payment.models

class Wallet(
	val id: String?,
	val name: String,
	val paymentMethod: String,
	val linked: Boolean,
	val linkable: Boolean,
	val token: String?,
	val balance: Double?,
	val icon: String?
) : PaymentDataModel() {

	override fun hashCode(): Int {
		// On a nullable value, hashCode() gives 0 for null, so a wallet without an id still
		// hashes.
		var result = id.hashCode()
		result = 31 * result + name.hashCode()
		result = 31 * result + paymentMethod.hashCode()
		// Booleans count as 1 or 0, keeping the hash consistent with equals.
		result = 31 * result + (if (linked) 1 else 0)
		result = 31 * result + (if (linkable) 1 else 0)
		result = 31 * result + token.hashCode()
		// balance is compared as Double?, so a null balance differs from a balance of 0.0.
		result = 31 * result + balance.hashCode()
		result = 31 * result + icon.hashCode()
		return result
	}

	override fun toString(): String =
		"Wallet(id=$id, name=" + name + ", paymentMethod=" + paymentMethod + ", linked=" + linked + ", linkable=" + linkable + ", token=" + token + ", balance=" + balance + ", icon=" + icon + ')'

	override fun equals(o: Any?): Boolean {
		if (this === o) return true
		if (javaClass != (o?.javaClass)) return false

		if (id != (o as Wallet).id) return false
		if (name != o.name) return false
		if (paymentMethod != o.paymentMethod) return false
		if (linked != o.linked) return false
		if (linkable != o.linkable) return false
		if (token != o.token) return false
		if (balance != o.balance) return false
		if (icon != o.icon) return false
		return true
	}
}
