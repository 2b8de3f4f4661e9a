/*
 * Keeps one App per name in a concurrent map, so repeated lookups of a name return the same
 * instance.
 */
package app.core

import java.util.concurrent.ConcurrentHashMap

class App(val name: String)

/** The named apps; an app is created the first time its name is asked for. */
object AppRegistry {
    private val apps = ConcurrentHashMap<String, App>()

    fun get(name: String): App = apps.getOrPut(name) { App(name) }
}
