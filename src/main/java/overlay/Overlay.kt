/*
 * Describes an overlay launch: the target's package, type, component, url and flags as text, or a
 * ready intent, plus whether it goes external. Two callbacks from the caller hear the outcome.
 */
package overlay

import android.content.Intent

class AdOverlayInfo(
    val packageName: String?,
    val mimeType: String?,
    val componentName: String,
    val url: String?,
    val flags: String?,
    val intent: Intent?,
    val isExternal: Boolean,
)

/** Handed in by the caller; runs after a launch went through. */
interface ResultCallback {
    fun zzg()
}

/** Handed in by the caller; hears whether an internal launch worked, or an external one's code. */
interface ResultListener {
    fun zza(launched: Boolean)
    fun zzb(code: Int)
}
