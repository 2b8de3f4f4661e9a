/*
 * The caller's side of a font load, plus a helper that lists an entry store's keys in their sorted
 * order.
 */
package app.loading

import app.entries.EntryStore

/** The caller's side of a font load. */
abstract class LoadCallback {
    abstract fun loaded(font: ByteArray)

    abstract fun fail(throwable: Throwable)

    companion object {
        @JvmStatic
        fun keysOf(store: EntryStore): List<String> = store.slots.keys.toList()
    }
}
