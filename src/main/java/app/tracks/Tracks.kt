/*
 * Track sessions and their sink. The sink's registry index keeps track formats in insertion order,
 * and refresh publishes a copy of it, so later changes to the index don't show until the next
 * refresh.
 */
package app.tracks

import java.io.OutputStream

class SessionUpdate(val holder: Lazy<TrackSession>)

class TrackSession(val sink: TrackSink, var label: String?)

class TrackEntry(private val trackFormat: Any?, private val trackId: Any?) {
    fun format() = trackFormat

    fun id() = trackId
}

/** The formats of a session's tracks, published on refresh. */
class TrackSink {
    val registry = Registry()
    var changed = false
    var published: Map<Any?, Any?> = emptyMap()
        private set

    fun refresh() {
        published = LinkedHashMap(registry.index.entries)
    }

    class Registry {
        val index = Index()
    }

    class Index {
        val entries = LinkedHashMap<Any?, Any?>()
    }
}

class StreamWriter(val stream: OutputStream)
