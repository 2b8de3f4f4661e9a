/*
 * Holds the default coroutine dispatcher as one shared instance.
 */
package scheduling

import kotlinx.coroutines.Dispatchers

object Registry {
    val instance = Dispatchers.Default
}
