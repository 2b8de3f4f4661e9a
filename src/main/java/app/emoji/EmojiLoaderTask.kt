/*
 * Holds only the context an emoji load task was created with.
 */
package app.emoji

import android.content.Context

class EmojiLoaderTask(val context: Context)
