// Stand-in for androidx.preference's Preference and ListPreference, as CodecLauncher uses them.
package androidx.preference

import android.content.Context

open class Preference(val context: Context)

/**
 * The entry here is a plain field that a caller sets, unlike androidx's ListPreference, which
 * looks the entry up from the selected value.
 */
class ListPreference(context: Context) : Preference(context) {
    // The entry of the selected value, or null when none is selected.
    var entry: CharSequence? = null
}
