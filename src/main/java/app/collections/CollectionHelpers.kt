/*
 * Small collection helpers: a size with a fallback for plain iterables, and filling a map from
 * keyed lists, where a later duplicate key overwrites an earlier one.
 */
package app.collections

import app.tuples.KeyedList

object IterableSizes {
    /** The size of a collection, else [default] for iterables of unknown size. */
    fun sizeOrDefault(items: Iterable<*>, default: Int): Int =
        if (items is Collection<*>) items.size else default
}

object MapFiller {
    fun putPairs(map: MutableMap<Any?, Any?>, pairs: Iterable<KeyedList>) {
        pairs.forEach { map[it.key] = it.list }
    }
}
