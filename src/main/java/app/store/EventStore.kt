/*
 * Stores persisted events in a list guarded by one lock, which runCritical also takes, so work
 * passed to it never runs during a persist.
 */
package app.store

import app.transport.EventRecord
import app.transport.TransportContext

/** Keeps persisted events with their context; [runCritical] runs work under the store's lock. */
class EventStore {
    private val lock = Any()
    val persisted = ArrayList<Pair<TransportContext, EventRecord>>()

    fun persist(context: TransportContext, event: EventRecord) {
        synchronized(lock) { persisted.add(context to event) }
    }

    fun runCritical(runnable: Runnable) {
        synchronized(lock) { runnable.run() }
    }
}
