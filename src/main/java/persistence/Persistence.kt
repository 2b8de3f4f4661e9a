/*
 * Parses response lines as JSON, and saves each receipt request as one JSON file named by its
 * request id in a folder under the app's files dir.
 */
package persistence

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File

object ResponseParser {
    /** The JSON value of one response line; null when there is no line. */
    fun parse(line: String?): Any? = line?.let { JSONTokener(it).nextValue() }
}

/** A store of JSON files in the folder [name] of the app's files dir. */
class FileStore(context: Context, name: String) {
    /**
     * The folder is made when the store is built, so it exists before any save.
     */
    val folder = File(context.filesDir, name).apply { mkdirs() }

    fun save(headers: Map<String, String>, receipts: List<Any?>, requestId: String) {
        val json = JSONObject().put("headers", JSONObject(headers)).put("receipts", JSONArray(receipts))
        // Saving the same request id again replaces the earlier file.
        File(folder, requestId).writeText(json.toString())
    }
}
