/*
 * One helper that quotes through JSONObject, so quotes and control characters come out escaped.
 */
package serialization

import org.json.JSONObject

object Json {
    /** The string as a JSON string literal. */
    fun encode(value: String): String = JSONObject.quote(value)
}
