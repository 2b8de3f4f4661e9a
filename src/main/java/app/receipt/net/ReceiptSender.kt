package app.receipt.net

import android.media.MediaCodec
import codec.CodecSession
import listeners.CodecListener

/** The session of a started codec, with the listener that configured it. */
class ReceiptSender(override val codec: MediaCodec, val listener: CodecListener) : CodecSession
