/*
 * Pairs named backends with an event store; the companion holds one logger that every scheduler
 * shares.
 */
package app.scheduling

import app.remote.RemoteBackend
import app.store.EventStore
import java.util.logging.Logger

/** Schedules events to the backends registered by name, storing them under [guard]. */
class EventScheduler(val backends: Map<String, RemoteBackend>, val guard: EventStore) {
    companion object {
        val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
