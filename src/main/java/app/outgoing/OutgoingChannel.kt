/*
 * Sends a message on a named channel: the codec encodes it, the messenger carries the bytes, and
 * the reply is decoded before the caller gets it.
 */
package app.outgoing

import app.channels.Messenger
import app.webview.InstanceCodec

/** A channel to the engine on which messages go out encoded with [codec]. */
class OutgoingChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: InstanceCodec,
    taskQueue: Any?,
    val kind: Int,
) {
    fun send(message: Any?, reply: (Any?) -> Unit) {
        messenger.send(name, codec.encode(message)) { bytes -> reply(codec.decode(bytes)) }
    }
}
