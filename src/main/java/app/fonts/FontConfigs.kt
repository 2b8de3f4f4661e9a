/*
 * Finds installed emoji font providers by the load-font intent action and builds a font config
 * from the first result that carries providerInfo. The config's loader reads from that provider's
 * authority; with no such provider, create gives null.
 */
package app.fonts

import android.content.Context
import android.content.Intent
import app.emojicompat.FontLoader

class FontConfig(val loader: FontLoader)

object FontConfigs {
    const val ACTION = "androidx.content.action.LOAD_EMOJI_FONT"

    /** A config loading from the first installed emoji font provider, or null when none is. */
    fun create(context: Context): FontConfig? {
        val provider = context.packageManager.queryIntentContentProviders(Intent(ACTION), 0)
            .firstNotNullOfOrNull { it.providerInfo } ?: return null
        return FontConfig(FontLoader(context, provider.authority))
    }
}
