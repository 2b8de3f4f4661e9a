/*
 * Wraps varargs into a list; no arguments give an empty list.
 */
package app.collections

object ListFactory {
    fun listOf(vararg items: Any?): List<Any?> = items.toList()
}
