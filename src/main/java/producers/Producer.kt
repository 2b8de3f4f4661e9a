/*
 * Declares reading a response for a uri from its response stream.
 */
package producers

import android.net.Uri
import streams.ResponseStream

interface Producer {
    fun readResponse(uri: Uri, stream: ResponseStream): Any?
}
