/*
 * Two callback interfaces: the engine's side takes encoded messages with a reply function, and
 * event output takes a code, a value and details.
 */
package app.channels

import java.nio.ByteBuffer

/** The engine's side of a channel: takes encoded messages and hands back the encoded reply. */
interface Messenger {
    fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit)
}

/** Handed in by the caller; receives the events sent on an event channel. */
interface EventOutput {
    fun send(code: String?, value: Any?, details: Any?)
}
