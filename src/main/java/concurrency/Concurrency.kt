/*
 * Makes a coroutine scope from a given context, and holds one shared supervisor job.
 */
package concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

object Bootstrap {
    fun create(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}

object Scope {
    val instance = SupervisorJob()
}
