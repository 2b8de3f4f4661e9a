/*
 * Passes native objects to the engine as JSON. The instance manager gives each object a numeric id
 * by identity, and the codec writes message lists with those ids in place of the objects and
 * parses replies from JSON text. The registrar pairs one codec with its messenger, and replies to
 * client callbacks go through ReplyCallback to a handler that only logs them.
 */
package app.webview

import android.util.Log
import app.channels.Messenger
import org.json.JSONArray
import org.json.JSONTokener
import java.nio.ByteBuffer
import java.util.IdentityHashMap

/** Native instances known to the engine, each under an identifier. */
class InstanceManager {
    private val identifiers = IdentityHashMap<Any, Long>()

    fun containsInstance(instance: Any?) = identifiers.containsKey(instance)

    /** The instance's identifier, adding it under the next one when it is new. */
    fun add(instance: Any): Long = identifiers.getOrPut(instance) { identifiers.size.toLong() }
}

/** Encodes messages as JSON: each native instance as its identifier, other values as they are. */
class InstanceCodec(private val instanceManager: InstanceManager) {
    fun encode(message: Any?): ByteBuffer {
        // The message must be a List. Numbers, strings and null pass through, and anything else
        // becomes its id: for a first view, listOf(1, view) encodes as [1,0].
        val values = (message as List<*>).map { if (it is Number || it is String || it == null) it else instanceManager.add(it) }
        return ByteBuffer.wrap(JSONArray(values).toString().toByteArray())
    }

    fun decode(bytes: ByteBuffer?): Any? {
        if (bytes == null) return null
        // Copies only the remaining bytes, which moves the buffer's position to its limit.
        val array = ByteArray(bytes.remaining())
        bytes.get(array)
        return JSONTokener(String(array)).nextValue()
    }
}

class Registrar(val messenger: Messenger, val instanceManager: InstanceManager) {
    private val codec = InstanceCodec(instanceManager)

    fun codec() = codec
}

class WebViewClientApi(val registrar: Registrar)

class WebViewClientImpl(val api: WebViewClientApi)

/** Takes the replies to a client's callbacks, which carry no result, and logs them. */
class ReplyHandler(val kind: Int) {
    fun take(reply: Any?) {
        Log.d("ReplyHandler", "Reply: $reply")
    }
}

/** Hands the decoded reply of callback [kind] to its handler. */
class ReplyCallback(private val handler: ReplyHandler, val kind: Int) : (Any?) -> Unit {
    override fun invoke(reply: Any?) {
        handler.take(reply)
    }
}
