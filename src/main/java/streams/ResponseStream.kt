package streams

import java.io.FilterInputStream
import java.io.InputStream

/** The body of a response. */
class ResponseStream(body: InputStream) : FilterInputStream(body)
