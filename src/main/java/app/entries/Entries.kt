/*
 * Entries kept by key, with the screens that consume them. The store copies its slots into a
 * TreeMap, so keys come out sorted, and find gives null both for a missing key and for an empty
 * slot.
 */
package app.entries

import app.receipt.net.StoredEntry
import app.ui.Refreshable
import java.util.TreeMap
import java.util.function.Consumer

/** Entries by key, in key order; a key may hold no entry. */
class EntryStore(slots: Map<String, StoredEntry?>) {
    val slots = TreeMap(slots)

    fun find(key: String): StoredEntry? = slots[key]
}

class EntryState(val store: EntryStore)

class ScreenHolder(val target: Refreshable)

class EntryScreen(val sink: Consumer<StoredEntry>, val holder: ScreenHolder)
