/*
 * Uploads stored events on the main looper three seconds after each scheduleSend call. A send
 * fetches the events and uploads them. On success it removes exactly that batch and schedules the
 * next send, so sends repeat while uploads succeed. A failed upload ends the cycle until
 * scheduleSend is called again.
 */
package com.jalrono.logging.lib.logging

import android.os.Handler
import android.os.Looper
import eventdata.EventRepository
import eventdata.EventUploader
import eventsource.EventSource

class EventLogManager(
    private val eventService: EventRepository,
    private val eventSender: EventUploader,
    private val eventSource: EventSource
) {

    private var handler: Handler = Handler(Looper.getMainLooper())

    // Kept as a single Runnable instance so that removeCallbacks cancels the pending send
    private var sendEventsTask = Runnable {
        eventService.getEvents { events ->
            eventSender.uploadEvents(events) { success ->
                if (success) {
                    eventService.removeEvents(events)
                    scheduleSend()
                }
            }
        }
    }

    fun scheduleSend() {
        handler.removeCallbacks(sendEventsTask)
        handler.postDelayed(sendEventsTask, 3000)
    }
}
