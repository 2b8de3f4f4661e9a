/*
 * Combines two coroutine contexts; elements of the second replace those of the first with the same
 * key.
 */
package contexts

import kotlin.coroutines.CoroutineContext

object ContextCombiner {
    fun combine(first: CoroutineContext, second: CoroutineContext) = first + second
}
