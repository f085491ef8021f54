/*
 * Holds the UPI app to use and a note to display, as a Upi subtype whose equality and hash both
 * cover exactly these two fields.
 */
package com.jalrono.payment.models

class UpiIntent(
	val app: String,
	val displayNote: String,
) : Upi() {
	override fun toString(): String =
		"UpiIntent(app=$app, displayNote=" + displayNote + ')'

	override fun equals(o: Any?): Boolean {
		if (this === o) return true
		// Requires the exact same runtime class, so a subclass never equals a UpiIntent.
		if (javaClass != (o?.javaClass)) return false

		if (app != (o as UpiIntent).app) return false
		if (displayNote != o.displayNote) return false
		return true
	}

	override fun hashCode(): Int {
		var result = app.hashCode()
		result = 31 * result + displayNote.hashCode()
		return result
	}
}
