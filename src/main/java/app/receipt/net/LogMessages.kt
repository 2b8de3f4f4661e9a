/*
 * Log levels and log messages that are built lazily: each message is a function that makes its
 * text only when it is called.
 */
package app.receipt.net

import app.logging.LogIntent

enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

/** The message for an error of [intent]. */
class ErrorMessage(val intent: LogIntent, private val error: Throwable, val kind: Int) : () -> String {
    /**
     * A throwable without a message gives text that ends in null.
     */
    override fun invoke(): String = "Billing connection could not start: " + error.message
}

/** The message for a completion that was already reported; [kind] tells how the start ended. */
class LogMessage(val intent: LogIntent, private val kind: Int) : () -> String {
    override fun invoke(): String = "Billing start already reported; this start " + when (kind) {
        16 -> "ended"
        17 -> "failed"
        else -> "threw"
    }
}
