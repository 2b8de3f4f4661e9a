/*
 * Builds the exception for a failed call, joining the code, message and details into one text.
 */
package app.common

object ErrorFactory {
    /** The error a failed channel call reports. */
    fun create(code: String, message: String, details: String) = IllegalStateException("$code: $message $details")
}
