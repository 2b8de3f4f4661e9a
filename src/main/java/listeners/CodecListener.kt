package listeners

/** Handed in by the caller of configureCodec, to hear of the codec it started. */
interface CodecListener
