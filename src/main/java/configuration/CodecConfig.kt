/*
 * What starting a codec needs: its info, an optional format, surface and crypto, and the listener
 * to tell.
 */
package configuration

import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import codec.CodecInfo
import listeners.CodecListener

class CodecConfig(
    val codecInfo: CodecInfo,
    val mediaFormat: MediaFormat?,
    val surface: Surface?,
    val crypto: MediaCrypto?,
    val listener: CodecListener,
)
