/*
 * Tracks the queue of media periods and the playing, reading and current ones, and matches each of
 * them to a timeline period by uid. updateTimelines rebuilds the map from ids to timeline periods
 * from a fresh timeline. findCurrentPeriod picks the id whose uid equals that of the period the
 * player is in.
 */
package app.analytics

import app.collect.ImmutableSequence
import app.playback.TimelinePeriod
import app.source.PeriodId
import app.tasks.PlayerImpl

/** Follows the queue of media periods and which of them play, are read and are current. */
class PeriodQueueTracker {
    var queue = ImmutableSequence.copyOf(emptyList())
    var playingPeriod: PeriodId? = null
    var readingPeriod: PeriodId? = null
    var currentPeriod: PeriodId? = null
    var period: TimelinePeriod? = null

    /** The timeline period of each tracked period id found in the last timeline. */
    val timelines = LinkedHashMap<PeriodId, TimelinePeriod>()

    fun updateTimelines(timeline: List<TimelinePeriod>) {
        // Cleared first, so an id that is missing from the new timeline loses its old entry.
        timelines.clear()
        for (id in queue + listOf(playingPeriod, readingPeriod, currentPeriod)) {
            val found = timeline.find { it.uid == (id as PeriodId?)?.periodUid } ?: continue
            timelines[id as PeriodId] = found
        }
    }

    companion object {
        /** The queued period the player is now in; with an empty queue the playing one, if it matches. */
        fun findCurrentPeriod(player: PlayerImpl, queue: ImmutableSequence, playing: PeriodId?, period: TimelinePeriod?): PeriodId? {
            // An index past the end of the timeline falls back to period: index 2 of a one-period
            // timeline uses period's uid, and a null period gives a null uid.
            val uid = (player.currentTimeline().getOrNull(player.currentPeriodIndex) ?: period)?.uid
            if (queue.isEmpty()) {
                return playing?.takeIf { it.periodUid == uid }
            }
            return queue.find { (it as PeriodId).periodUid == uid } as PeriodId?
        }
    }
}
