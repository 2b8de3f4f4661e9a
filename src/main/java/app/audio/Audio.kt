/*
 * An audio listener and a runnable that notifies it whatever its kind, doing nothing when no
 * listener was given.
 */
package app.audio

/** Handed in by the caller; hears that its audio track was released. */
interface AudioListener {
    fun onReleased()
}

/** Tells the listener of a release; kind 10 is the release notice. */
class ListenerTask(private val listener: AudioListener?, val kind: Int) : Runnable {
    override fun run() {
        listener?.onReleased()
    }
}
