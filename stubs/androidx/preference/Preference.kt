// Stand-in for androidx.preference's Preference and ListPreference, as CodecLauncher uses them.
package androidx.preference

import android.content.Context

open class Preference(val context: Context)

class ListPreference(context: Context) : Preference(context) {
    var entries: Array<CharSequence>? = null
    var entryValues: Array<CharSequence>? = null
    var value: String? = null

    // The entry whose value is selected, or null when none is.
    val entry: CharSequence?
        get() = entryValues?.indexOfFirst { it.toString() == value }?.takeIf { it >= 0 }?.let { entries?.get(it) }
}
