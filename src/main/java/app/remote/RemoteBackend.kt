/*
 * Merges the backend's metadata into a copy of each event; on a shared key the backend's value
 * wins, and a null event throws IllegalArgumentException.
 */
package app.remote

import app.transport.EventRecord

/** A backend that adds its own [metadata] to each event it is sent. */
class RemoteBackend(val metadata: Map<String, String>) {
    fun decorate(event: EventRecord?): EventRecord {
        requireNotNull(event) { "No event to decorate" }
        return event.copy(metadata = event.metadata + metadata)
    }
}
