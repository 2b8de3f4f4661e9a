/*
 * Logs a message at error level; a null message is logged as the text null.
 */
package diagnostics

import android.util.Log

object ErrorLog {
    fun log(message: String?) {
        Log.e("ErrorLog", message.toString())
    }
}
