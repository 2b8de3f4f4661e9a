/*
 * Declares the error callback through which a channel call reports its failure.
 */
package app.channels

/** The caller's side of a channel call that can report an error. */
interface CallResult {
    fun error(code: String?, message: String?, details: Any?)
}
