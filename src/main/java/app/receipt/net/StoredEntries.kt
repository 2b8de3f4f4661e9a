/*
 * A stored entry with a nullable key, and the callback that receives a map.
 */
package app.receipt.net

class StoredEntry(val key: String?)

/** The caller's side that receives a filled map. */
fun interface MapCallback {
    fun invoke(map: Map<Any?, Any?>)
}
