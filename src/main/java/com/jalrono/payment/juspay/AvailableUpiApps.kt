package com.jalrono.payment.juspay

import org.json.JSONObject
import upiapps.UpiAppItem

/** Reads the UPI apps from the gateway's answer to an available-apps request. */
fun parseAvailableUpiApps(payload: JSONObject): List<UpiAppItem> {
    val apps = payload.optJSONArray("availableApps") ?: return emptyList()
    return (0 until apps.length()).map { i ->
        val app = apps.getJSONObject(i)
        UpiAppItem(app.getString("packageName"), app.optString("appName", app.getString("packageName")))
    }
}
