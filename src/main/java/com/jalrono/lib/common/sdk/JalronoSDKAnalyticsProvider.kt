/*
 * Turns SDK events into tracker events using rewrite rules read from remote config. The config is
 * parsed once, on the first trackEvent, and any parse failure yields an empty rule list, so no
 * events are sent. Each matching rule whose name regex finds a hit produces one renamed event.
 * That event carries the original properties, the rule's services, and any service named in the
 * event.
 */
package com.jalrono.lib.common.sdk

import android.content.Context
import com.google.gson.Gson
import com.jalrono.analytics.JalronoTracker
import com.jalrono.analytics.entity.Service
import core.RemoteConfig
import events.AnalyticsEvent
import sdkanalytics.AnalyticsProvider
import sdkanalytics.SdkEvent

class JalronoSDKAnalyticsProvider internal constructor(
        private val context: Context?,
        private val jalronoTracker: JalronoTracker,
        private val remoteConfig: RemoteConfig
) : AnalyticsProvider {

    private val gsonLazy = lazy {
        Gson()
    }

    private val configLazy = lazy {
        try {
            remoteConfig.getString("jalrono_sdk_analytics_config").let {
                gsonLazy.value.fromJson(it, AnalyticsConfig::class.java)
            } ?: AnalyticsConfig(emptyList())
        } catch (e: Throwable) {
            AnalyticsConfig(emptyList())
        }
    }

    override fun trackEvent(event: SdkEvent) {
        val analyticsEvents = configLazy.value.rules?.mapNotNull { eventReplace ->
            if (eventReplace.matchesEvent(event)) {
                // Perform replacement
                var newEventName = eventReplace.eventNameReplace
                // Group references are substituted by index. With nameRegex search_(\w+), event
                // name search_bus and replacement find_$1, the groups are search_bus and bus,
                // giving find_bus. If find returns null, the rule yields no event.
                eventReplace.nameRegex.toRegex().find(event.name)?.groupValues?.let {
                    it.forEachIndexed { index, value ->
                        newEventName = newEventName.replace("$${index}", value)
                    }
                    var analyticsEventBuilder = AnalyticsEvent.Builder().setName(newEventName)
                    for ((key, value) in event.properties) {
                        if (key != "analyticsServiceName") {
                            analyticsEventBuilder = analyticsEventBuilder.addProperty(key, value)
                        }
                    }
                    val services = eventReplace.dispatchIxiServices
                    // An absent or unrecognised analyticsServiceName adds no service, since
                    // valueOf throws for unknown names.
                    val currentServices: Array<Service> = if (event.properties["analyticsServiceName"] == null) emptyArray() else try {
                        arrayOf(Service.valueOf(event.properties["analyticsServiceName"]!!))
                    } catch (e: java.lang.Exception) {
                        emptyArray()
                    }
                    analyticsEventBuilder.setServices(*(services + currentServices)).build()
                }
            } else null
        } ?: emptyList()
        for (analyticsEvent in analyticsEvents) {
            jalronoTracker.sendEvent(context, analyticsEvent)
        }
    }
}
