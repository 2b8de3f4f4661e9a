/*
 * Pairs a string key with a list; MapFiller puts these into maps.
 */
package app.tuples

class KeyedList(val key: String, val list: List<Any?>)
