/*
 * Declares how a preference's summary is given; the summary may be null.
 */
package rendering

import androidx.preference.Preference

interface Renderer {
    fun getSummary(preference: Preference): CharSequence?
}
