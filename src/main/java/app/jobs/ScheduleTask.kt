/*
 * A runnable that, for kind 3, persists the event with its transport context in the scheduler's
 * store; any other kind does nothing.
 */
package app.jobs

import app.scheduling.EventScheduler
import app.transport.EventRecord
import app.transport.TransportContext

/** Kind 3 stores the event in the scheduler's store. */
class ScheduleTask(
    val scheduler: EventScheduler,
    val context: TransportContext,
    val event: EventRecord,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> scheduler.guard.persist(context, event)
        }
    }
}
