/*
 * A transport context naming a backend, and an event with a payload and metadata.
 */
package app.transport

class TransportContext(val backendName: String)

data class EventRecord(val payload: String, val metadata: Map<String, String> = emptyMap())
