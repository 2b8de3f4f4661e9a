/*
 * Logging setup: log intents map to cases by ordinal, a shared level starts at INFO, and one
 * shared handler writes to the platform log. Errors go under a fixed tag together with their
 * throwable.
 */
package app.logging

import android.util.Log
import app.receipt.net.LogLevel

enum class LogIntent { GOOGLE_ERROR }

object LogIntentMapping {
    /** The log case of each intent, by ordinal; 0 logs nothing. */
    val cases = IntArray(LogIntent.values().size).apply { this[LogIntent.GOOGLE_ERROR.ordinal] = 2 }
}

object LogSettings {
    var level = LogLevel.INFO
}

object LogHandlers {
    val current = LogHandler()

    class LogHandler {
        fun debug(tag: String, message: String) {
            Log.d(tag, message)
        }

        fun info(tag: String, message: String) {
            Log.i(tag, message)
        }

        fun warn(tag: String, message: String) {
            Log.w(tag, message)
        }

        fun error(message: String, throwable: Throwable?) {
            Log.e("[Purchases] - ERROR", message, throwable)
        }
    }
}
