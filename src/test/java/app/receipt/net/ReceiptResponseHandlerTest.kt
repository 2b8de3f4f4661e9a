/*
 * Tests ReceiptResponseHandler with posting switched on and off. When it posts, the host sends the
 * message first, while the semaphore still has no permit. It then saves the headers and receipts
 * under the request id, releases one permit and logs, and only after that the callback gets the
 * same response object. When it does not post and has no send function, the handler still calls
 * back and releases a permit.
 */
package app.receipt.net

import intents.Logger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import persistence.FileStore
import purchases.Host
import responses.ReceiptResponse
import java.io.File
import java.util.concurrent.Semaphore

@RunWith(RobolectricTestRunner::class)
class ReceiptResponseHandlerTest {
    @Test
    fun handlesPostedReceiptResponseInOrder() {
        val store = FileStore(RuntimeEnvironment.getApplication(), "receipts")
        val saved = File(store.folder, "req-1")
        val lock = Semaphore(0)
        val events = ArrayList<String>()
        // The send function checks that no permit has been released yet, so sending must come
        // before the lock is freed.
        val host = Host({ message ->
            assertEquals(0, lock.availablePermits())
            events.add("sent $message")
        }, lock, store, Logger)
        val response = ReceiptResponse("r-9", listOf("receipt"))
        ReceiptResponseHandler(true, host, "id \"1\"", "req-1", mapOf("h" to "v")) {
            assertSame(response, it)
            // The callback runs only after exactly one permit has been released.
            assertEquals(1, lock.availablePermits())
            val json = JSONObject(saved.readText())
            events.add("saved ${json.getJSONObject("headers")} ${json.getJSONArray("receipts")}")
            events.add(ShadowLog.getLogsForTag("Logger").last().msg)
        }(response)
        // The message sent is the id written as a JSON string: id "1" gains outer quotes, and its
        // inner quotes are escaped.
        assertEquals(listOf("sent \"id \\\"1\\\"\"", "saved {\"h\":\"v\"} [\"receipt\"]", "Posted receipt r-9 for request req-1"), events)

        val unposted = Host(null, Semaphore(0), store, Logger)
        var handled = false
        ReceiptResponseHandler(false, unposted, "id", "req-2", emptyMap()) { handled = true }(response)
        assertEquals(true, handled)
        // The not-posting path still frees the lock, so a waiter on the semaphore would not block.
        assertFalse(unposted.lock.availablePermits() == 0)
    }
}
