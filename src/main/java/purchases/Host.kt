/*
 * Bundles what handling a posted receipt's response needs: a sender, a semaphore, a file store and
 * a logger.
 */
package purchases

import intents.Logger
import persistence.FileStore
import java.util.concurrent.Semaphore

/** What a posted receipt's response is handed to. */
class Host(val sender: Sender?, val lock: Semaphore, val store: FileStore, val logger: Logger) {
    fun interface Sender {
        fun send(message: String)
    }
}
