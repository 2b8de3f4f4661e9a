/*
 * Holds an analytics collector with its period queue tracker and a player that may be null. The
 * player supplies the timeline and current index that the tracker uses to find the current period.
 */
package app.tasks

import app.analytics.PeriodQueueTracker
import app.playback.TimelinePeriod

/** Collects playback analytics; its tracker follows the player's queue of periods. */
class AnalyticsHost(val collector: Collector) {
    class Collector(val queueTracker: PeriodQueueTracker, var player: PlayerImpl?)
}

/** A player's current timeline and the index of the period it is playing. */
class PlayerImpl(private val timeline: List<TimelinePeriod>, val currentPeriodIndex: Int) {
    fun currentTimeline() = timeline
}
