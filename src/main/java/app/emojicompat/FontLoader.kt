/*
 * Reads an emoji font's bytes from a content provider on an executor the caller sets, and reports
 * the result through an adapter. load runs the read on that executor and calls loaded with every
 * byte, or fail with any throwable, a missing stream included. The adapter passes either result on
 * and then shuts its executor down.
 */
package app.emojicompat

import android.content.Context
import android.net.Uri
import app.loading.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/** Reads the emoji font from a font provider on [executor]. */
class FontLoader(val context: Context, val authority: String) {
    val lock = Any()
    var executor: Executor? = null

    fun load(callback: LoadCallbackAdapter) {
        // executor must be set before load is called; otherwise !! throws here, on the caller's
        // thread, before any work is queued.
        val executor = synchronized(lock) { executor!! }
        executor.execute {
            try {
                val uri = Uri.parse("content://$authority/$FONT_QUERY")
                val font = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                callback.loaded(font)
            } catch (throwable: Throwable) {
                callback.fail(throwable)
            }
        }
    }

    companion object {
        const val FONT_QUERY = "emojicompat-emoji-font"
    }
}

/** Passes the load result on and then shuts the load's executor down. */
class LoadCallbackAdapter(val callback: LoadCallback, val executor: ThreadPoolExecutor) {
    fun loaded(font: ByteArray) {
        try {
            callback.loaded(font)
        } finally {
            // In finally, so the executor stops even when the caller's callback throws.
            executor.shutdown()
        }
    }

    fun fail(throwable: Throwable) {
        try {
            callback.fail(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
