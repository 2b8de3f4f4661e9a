/*
 * Hands each audio track's release to a single-thread executor made on first use. The pending
 * count and the executor change only together, under one lock.
 */
package app.audiosink

import android.media.AudioTrack
import android.os.Handler
import app.audio.AudioListener
import app.tasks.TaskRunnable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Releases audio tracks on one shared thread, which lives while releases are pending. */
object AudioTrackReleaser {
    val releaseLock = Any()
    var pendingReleases = 0
    var releaseExecutor: ExecutorService? = null

    fun release(track: AudioTrack, handler: Handler, listener: AudioListener?) {
        synchronized(releaseLock) {
            // Created lazily under the lock, so concurrent first releases share one executor
            // rather than making two.
            if (releaseExecutor == null) {
                releaseExecutor = Executors.newSingleThreadExecutor()
            }
            pendingReleases++
            releaseExecutor!!.execute(TaskRunnable(track, handler, listener, 3))
        }
    }
}
