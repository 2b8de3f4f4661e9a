/*
 * Covers TaskRunnable kinds 0 to 7, each test calling run directly and checking the collaborator
 * it drives. The kinds are an analytics queue update, web view client callbacks sent through a
 * messenger, a billing start, a track session update, a stream write and an event send. The audio
 * test instead calls AudioTrackReleaser, which releases the track on its own executor. That test
 * polls until the executor is cleared, then idles the Robolectric main looper to deliver the
 * listener call.
 */
package app.tasks

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.analytics.PeriodQueueTracker
import app.audio.AudioListener
import app.audiosink.AudioTrackReleaser
import app.billing.BillingConnection
import app.channels.EventOutput
import app.channels.Messenger
import app.collect.ListBuilder
import app.events.EventHandler
import app.playback.TimelinePeriod
import app.plugin.BooleanCallback
import app.source.PeriodId
import app.tracks.SessionUpdate
import app.tracks.StreamWriter
import app.tracks.TrackEntry
import app.tracks.TrackSession
import app.tracks.TrackSink
import app.webview.InstanceManager
import app.webview.Registrar
import app.webview.WebViewClientApi
import app.webview.WebViewClientImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    @Test
    fun queueUpdate() {
        val p1 = PeriodId("a")
        val p2 = PeriodId("b")
        val tracker = PeriodQueueTracker()
        val player = PlayerImpl(listOf(TimelinePeriod("a"), TimelinePeriod("b")), 1)
        val host = AnalyticsHost(AnalyticsHost.Collector(tracker, player))
        // Kind 0 replaces the queue with the built list. The playing period becomes the first
        // item, reading the last and current the period passed in. Each queued period also gets
        // the player's timeline period with the same id.
        TaskRunnable(host, ListBuilder().add(p1).add(p2), p2, 0).run()
        assertEquals(listOf(p1, p2), tracker.queue)
        assertEquals(p1, tracker.playingPeriod)
        assertEquals(p2, tracker.readingPeriod)
        assertEquals(p2, tracker.currentPeriod)
        assertEquals(mapOf(p1 to TimelinePeriod("a"), p2 to TimelinePeriod("b")), tracker.timelines)

        // Set by hand, so the next run can show that a null current period leaves it as it was.
        tracker.currentPeriod = p1
        // An empty list clears the queue and timelines are not rebuilt. The playing, reading and
        // current periods all keep their earlier values.
        TaskRunnable(host, ListBuilder(), null, 0).run()
        assertEquals(emptyList<Any?>(), tracker.queue)
        assertEquals(listOf(p1, p2, p1), listOf(tracker.playingPeriod, tracker.readingPeriod, tracker.currentPeriod))
    }

    @Test
    fun webViewClientCallbacks() {
        val sent = ArrayList<String>()
        // Records the last dotted part of the channel and the message text, then replies with a
        // JSON list holding "ok".
        val messenger = object : Messenger {
            override fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit) {
                sent.add(channel.substringAfterLast('.') + " " + String(message!!.array()))
                reply(ByteBuffer.wrap("[\"ok\"]".toByteArray()))
            }
        }
        val manager = InstanceManager()
        val client = WebViewClientImpl(WebViewClientApi(Registrar(messenger, manager)))
        val view = WebView(RuntimeEnvironment.getApplication())
        val certRequest = object : ClientCertRequest() {
            override fun getKeyTypes(): Array<String>? = null
            override fun getPrincipals() = null
            override fun getHost() = "host"
            override fun getPort() = 443
            override fun proceed(privateKey: PrivateKey?, chain: Array<X509Certificate>?) {}
            override fun ignore() {}
            override fun cancel() {}
        }
        // A proxy request whose every method returns null, which is enough for the loading
        // callback.
        val loadRequest = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null } as WebResourceRequest

        // Before the client is added to the InstanceManager, kind 1 sends nothing.
        TaskRunnable(client, view, certRequest, 1).run()
        assertEquals(emptyList<String>(), sent)

        manager.add(client)
        TaskRunnable(client, view, certRequest, 1).run()
        TaskRunnable(client, view, loadRequest, 2).run()
        // The arrays hold instance ids: the client got 0 when added and the view 1. The cert
        // request got 2 and the load request 3. The view keeps its id across calls, while each new
        // object gets the next free number.
        assertEquals(listOf("onReceivedClientCertRequest [0,1,2]", "requestLoading [0,1,3]"), sent)
        // Each "ok" reply is logged once under the ReplyHandler tag.
        assertEquals(2, ShadowLog.getLogsForTag("ReplyHandler").count { it.msg == "Reply: [\"ok\"]" })
    }

    @Test
    fun audioTrackRelease() {
        val track = AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM)
        var heard = 0
        val executor: ExecutorService
        // Holding releaseLock around release lets the test read the pending count and the executor
        // as one state before the background release can finish.
        synchronized(AudioTrackReleaser.releaseLock) {
            AudioTrackReleaser.release(track, Handler(Looper.getMainLooper()), object : AudioListener {
                override fun onReleased() { heard++ }
            })
            assertEquals(1, AudioTrackReleaser.pendingReleases)
            executor = AudioTrackReleaser.releaseExecutor!!
        }
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds until the executor is cleared. The checks below show that
        // happens only after the pending count is back to zero and the executor is shut down.
        while (AudioTrackReleaser.releaseExecutor != null && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertEquals(0, AudioTrackReleaser.pendingReleases)
        assertTrue(executor.isShutdown)
        assertNull(AudioTrackReleaser.releaseExecutor)
        // The track is already uninitialized, but the listener was posted to the main-looper
        // handler. It therefore fires only when the paused looper is idled.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.state)
        assertEquals(0, heard)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, heard)
    }

    @Test
    fun billingStart() {
        val replies = ArrayList<Boolean>()
        val callback = object : BooleanCallback {
            override fun reply(value: Boolean) { replies.add(value) }
        }
        val connection = BillingConnection()
        val completed = AtomicBoolean()
        // Two runs share one completion flag. Between them they send a single false reply and log
        // that a start was already reported.
        TaskRunnable(connection, completed, callback, 4).run()
        assertTrue(connection.started)
        TaskRunnable(connection, completed, callback, 4).run()
        assertEquals(listOf(false), replies)
        assertEquals(listOf("Billing start already reported; this start ended"), errorLogs())

        // ShadowLog keeps entries across runs, so it is cleared before the next error log is
        // checked.
        ShadowLog.clear()
        val refused = object : BillingConnection() {
            override fun start() = throw IllegalArgumentException("bad")
        }
        // An IllegalArgumentException from start is caught, answered with false and logged with
        // its message.
        TaskRunnable(refused, AtomicBoolean(), callback, 4).run()
        assertEquals(listOf(false, false), replies)
        assertEquals(listOf("Billing connection could not start: bad"), errorLogs())

        val failing = object : BillingConnection() {
            override fun start() = throw IllegalStateException("broken")
        }
        try {
            // An IllegalStateException escapes run. The reply list shows that a false reply is
            // still sent first.
            TaskRunnable(failing, AtomicBoolean(), callback, 4).run()
            fail()
        } catch (expected: IllegalStateException) {
        }
        assertEquals(listOf(false, false, false), replies)
    }

    /**
     * Messages logged under the "[Purchases] - ERROR" tag since the last clear.
     */
    private fun errorLogs() = ShadowLog.getLogsForTag("[Purchases] - ERROR").map { it.msg }

    @Test
    fun trackSessionUpdate() {
        val sink = TrackSink()
        val session = TrackSession(sink, null)
        // Kind 5 sets the label, marks the sink changed and publishes the entry's format under its
        // index, here 7.
        TaskRunnable(SessionUpdate(lazyOf(session)), "label", TrackEntry("format", 7), 5).run()
        assertEquals("label", session.label)
        assertTrue(sink.changed)
        assertEquals(mapOf<Any?, Any?>(7 to "format"), sink.published)

        val unchanged = TrackSink()
        unchanged.registry.index.entries[1] = "old"
        // With a null label and a null format, the registry entry at index 1 is kept, nothing is
        // added for index 2 and the sink is not marked changed.
        TaskRunnable(SessionUpdate(lazyOf(TrackSession(unchanged, null))), null, TrackEntry(null, 2), 5).run()
        assertFalse(unchanged.changed)
        assertEquals(mapOf<Any?, Any?>(1 to "old"), unchanged.published)
    }

    @Test
    fun streamWriteAndEventSend() {
        val stream = ByteArrayOutputStream()
        // Kind 6 writes the bytes to the stream.
        TaskRunnable(StreamWriter(stream), byteArrayOf(1, 2), null, 6).run()
        assertEquals(listOf<Byte>(1, 2), stream.toByteArray().toList())
        // An IOException from the stream does not escape run.
        TaskRunnable(StreamWriter(object : OutputStream() {
            override fun write(b: Int) = throw IOException()
        }), byteArrayOf(1), null, 6).run()

        val received = ArrayList<List<Any?>>()
        val handler = EventHandler()
        // Kind 7 drops the event while the handler has no sink. Once one is set, it sends the
        // code, the value and null details.
        TaskRunnable(handler, "code", 1, 7).run()
        handler.sink = object : EventOutput {
            override fun send(code: String?, value: Any?, details: Any?) { received.add(listOf(code, value, details)) }
        }
        TaskRunnable(handler, "code", 1, 7).run()
        assertEquals(listOf(listOf("code", 1, null)), received)
    }
}
