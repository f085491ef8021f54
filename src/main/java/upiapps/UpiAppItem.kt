package upiapps

/** A UPI app installed on the phone. */
data class UpiAppItem(val packageName: String, val label: String)
