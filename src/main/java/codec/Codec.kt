/*
 * Codec types: a factory that starts a codec from a config, the codec's name and surface support,
 * and the started session.
 */
package codec

import configuration.CodecConfig

interface CodecFactory {
    fun configureCodec(configuration: CodecConfig): CodecSession
}

data class CodecInfo(val name: String, val detachedSurfaceSupported: Boolean)

/** A started codec. */
interface CodecSession {
    val codec: android.media.MediaCodec
}
