/*
 * Declares a handler that takes an intent, which may be null.
 */
package app.intents

import android.content.Intent

interface IntentHandler {
    fun handle(intent: Intent?)
}
