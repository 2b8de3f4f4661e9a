/*
 * Finishes a posted receipt in a fixed order: it sends the JSON-encoded receipt id only when
 * hasPost is set, then releases host.lock, saves the receipts with headers and requestId, and
 * records the response id before calling onResult.
 */
package app.receipt.net

import purchases.Host
import responses.ReceiptResponse
import serialization.Json

/**
 * Handles the response to a posted receipt and passes it on to [onResult].
 */
class ReceiptResponseHandler(
    val hasPost: Boolean,
    val host: Host,
    val receiptId: String,
    val requestId: String,
    val headers: Map<String, String>,
    val onResult: (ReceiptResponse) -> Unit
) : (ReceiptResponse) -> Unit {

    override fun invoke(postReceiptResponse: ReceiptResponse) {
        if (hasPost) {
            // host.sender must be non-null whenever hasPost is true; otherwise !! throws before
            // any later step runs.
            host.sender!!.send(Json.encode(receiptId))
        }

        host.lock.release()
        host.store.save(headers, postReceiptResponse.receipts.toList(), requestId)
        host.logger.record(postReceiptResponse.id, requestId)

        onResult(postReceiptResponse)
    }
}
