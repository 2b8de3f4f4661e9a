/*
 * Exercises TaskRunnable kinds 8 to 14, and kind 99, which is none of these and so takes the
 * default branch. Each test builds the collaborators the kind expects, calls run directly on the
 * test thread and checks what changed. Kind 14 is the exception: it runs on its own thread. The
 * event-scheduling test uses a different constructor, whose fourth argument is an event record
 * rather than a kind number. Robolectric supplies the application, package manager and content
 * resolver that the font and view tests need.
 */
package app.tasks

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.net.Uri
import android.support.v4.media.session.a_2
import android.view.View
import android.widget.FrameLayout
import app.authimpl.AuthUserImpl
import app.channels.CallResult
import app.core.AppRegistry
import app.emoji.EmojiLoaderTask
import app.entries.*
import app.fonts.FontConfigs
import app.intents.IntentHandler
import app.loading.LoadCallback
import app.plugin.AuthArgs
import app.plugin.AuthResultHandler
import app.products.*
import app.receipt.net.*
import app.remote.RemoteBackend
import app.scheduling.EventScheduler
import app.store.EventStore
import app.transitions.*
import app.transport.*
import app.ui.Refreshable
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import java.io.ByteArrayInputStream
import java.util.concurrent.*
import java.util.logging.Handler
import java.util.logging.LogRecord
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnableLaterKindsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun errorCallbackGetsNullCodeAndSkipsNullCallback() {
        val got = ArrayList<Any?>()
        val callback = object : CallResult {
            override fun error(code: String?, message: String?, details: Any?) { got.addAll(listOf(code, message, details)) }
        }
        // Kind 8 calls error with a null code, passing the message and details through unchanged.
        TaskRunnable(callback, "message", "details", 8).run()
        // A null callback is skipped without throwing, so only one triple is recorded.
        TaskRunnable(null, "message", "details", 8).run()
        assertEquals(listOf(null, "message", "details"), got)
    }

    @Test
    fun productsFillTheGivenMap() {
        val map = LinkedHashMap<Any?, Any?>()
        var received: Map<Any?, Any?>? = null
        val items = listOf(ProductItem(Product("a"), "1.00"), ProductItem(Product("b"), null))
        // Kind 9 fills the map it was given with one [id, price] list per product, keyed by the
        // product id. A null price is kept as null. The callback receives that same map instance.
        TaskRunnable(map, items, MapCallback { received = it }, 9).run()
        assertSame(map, received)
        assertEquals(mapOf("a" to listOf("a", "1.00"), "b" to listOf("b", null)), map)
    }

    @Test
    fun forwardsOtherEntriesInKeyOrderThenRefreshes() {
        // The store holds a null value under "gap" and an entry whose own key is null under "n".
        val store = EntryStore(mapOf("c" to StoredEntry("c"), "a" to StoredEntry("a"), "gap" to null,
            "n" to StoredEntry(null), "b" to StoredEntry("b")))
        val forwarded = ArrayList<String?>()
        var refreshes = 0
        val screen = EntryScreen({ forwarded += it.key }, ScreenHolder(object : Refreshable {
            override fun refresh() { refreshes++ }
        }))
        // With "a" as the current entry, every other entry is forwarded in order of its store key.
        // That gives b, then c, then the null-key entry stored under "n". The null value under
        // "gap" is skipped, and the screen is refreshed once.
        TaskRunnable(EntryState(store), screen, StoredEntry("a"), 10).run()
        assertEquals(listOf("b", "c", null), forwarded)
        assertEquals(1, refreshes)
        forwarded.clear()
        // With no current entry, a, b and c are forwarded but the null-key entry is not. A null
        // current entry therefore also excludes the entry whose key is null.
        TaskRunnable(EntryState(store), screen, null, 10).run()
        assertEquals(listOf("a", "b", "c"), forwarded)
    }

    @Test
    fun emojiFontLoadNeedsAProvider() {
        val failures = ArrayList<Throwable>()
        val fonts = ArrayList<ByteArray>()
        val callback = object : LoadCallback() {
            override fun loaded(font: ByteArray) { fonts += font }
            override fun fail(throwable: Throwable) { failures += throwable }
        }
        val queued = ArrayList<Runnable>()
        // The executor only queues what it is given, so the test decides when the queued load
        // runs.
        fun executor() = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun execute(command: Runnable) { queued += command }
        }
        val unused = executor()
        // With no font provider installed, kind 11 reports this message to the callback's fail and
        // shuts down the executor it was handed.
        TaskRunnable(EmojiLoaderTask(app), callback, unused, 11).run()
        assertEquals("EmojiCompat font provider not available on this device.", failures.single().message)
        assertTrue(unused.isShutdown)

        // Registers a provider that answers the FontConfigs.ACTION intent filter, then serves two
        // bytes at the font URI under that provider's authority.
        val provider = ProviderInfo().apply { authority = "fonts.test"; packageName = "fonts.pkg"; name = "Fonts" }
        shadowOf(app.packageManager).addOrUpdateProvider(provider)
        shadowOf(app.packageManager).addIntentFilterForProvider(ComponentName("fonts.pkg", "Fonts"), IntentFilter(FontConfigs.ACTION))
        val fontUri = Uri.parse("content://fonts.test/emojicompat-emoji-font")
        shadowOf(app.contentResolver).registerInputStream(fontUri, ByteArrayInputStream(byteArrayOf(1, 2)))
        val running = executor()
        // Once a provider is found, the executor stays open and the load is queued on it. The font
        // arrives only when the queued command runs.
        TaskRunnable(EmojiLoaderTask(app), callback, running, 11).run()
        assertFalse(running.isShutdown)
        queued.single().run()
        assertArrayEquals(byteArrayOf(1, 2), fonts.single())
    }

    @Test
    fun scheduleEventStoresForRegisteredBackendsAndLogsOtherwise() {
        val logged = ArrayList<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        val store = EventStore()
        val scheduler = EventScheduler(mapOf("cct" to RemoteBackend(mapOf("sdk" to "35"))), store)
        val context = TransportContext("cct")
        // The scheduler's logger is reached through the class, so the handler is removed in
        // finally to keep it out of later tests.
        EventScheduler.logger.addHandler(handler)
        try {
            // Only the run with the registered "cct" backend persists anything. The event is
            // decorated with that backend's metadata, as checked below. An unregistered backend
            // name and a null event are each only logged.
            TaskRunnable(scheduler, context, null, EventRecord("e")).run()
            TaskRunnable(scheduler, TransportContext("other"), null, EventRecord("e")).run()
            TaskRunnable(scheduler, context, null, null).run()
        } finally {
            EventScheduler.logger.removeHandler(handler)
        }
        assertEquals(listOf(context to EventRecord("e", mapOf("sdk" to "35"))), store.persisted)
        assertEquals(listOf("Transport backend 'other' is not registered",
            "Error scheduling event No event to decorate"), logged)
    }

    @Test
    fun endsTheViewTransitionBeforeCompletingTheAnimation() {
        val controller = EffectsController()
        val animation = ViewAnimation(AnimationState(controller))
        var completedAtEnd: Boolean? = null
        // endViewTransition records whether the controller had already completed the animation. A
        // false value shows the container ends the transition first and the animation is completed
        // afterwards.
        val container = object : FrameLayout(app) {
            override fun endViewTransition(view: View?) {
                completedAtEnd = controller.completed.isNotEmpty()
                super.endViewTransition(view)
            }
        }
        TaskRunnable(container, View(app), animation, 13).run()
        assertEquals(false, completedAtEnd)
        assertEquals(listOf(animation), controller.completed)
    }

    @Test
    fun idTokenNeedsASignedInUserAndAFlag() {
        val results = ArrayList<Any?>()
        val handler = object : AuthResultHandler {
            override fun success(result: Map<String, Any?>) { results += result }
            override fun error(error: Exception) { results += error }
        }
        // Each request runs on a new thread and is joined, so its result is in the list before the
        // next assertion.
        fun request(forceRefresh: Boolean?) =
            thread { TaskRunnable(AuthArgs("token-app"), handler, forceRefresh, 14).run() }.join()
        request(true)
        // With no signed-in user, the handler gets an a_2 error coded NO_CURRENT_USER.
        assertEquals("NO_CURRENT_USER", (results[0] as a_2).code)
        val auth = FirebaseAuth.getInstance(AppRegistry.get("token-app"))
        val user = AuthUserImpl("token-app")
        auth.signIn(user)
        request(false)
        // A signed-in user and a false flag give a map holding the same token and expiration time
        // that auth.i(user, false) returns.
        val token = auth.i(user, false).result
        assertEquals(mapOf("token" to token.token, "expirationTimestamp" to token.expirationTimestamp), results[1])
        request(null)
        // A null flag gives an a_2 error whose cause is a NullPointerException. The count check
        // shows each of the three requests reported exactly once.
        assertTrue((results[2] as a_2).cause is NullPointerException)
        assertEquals(3, results.size)
    }

    @Test
    fun defaultKindCompletesTheSourceEvenWhenHandleThrows() {
        val handled = ArrayList<Intent?>()
        val intent = Intent("open")
        val source = TaskCompletionSource<Any?>()
        // Kind 99 hands the intent to the handler and completes the source with a null result.
        TaskRunnable(object : IntentHandler {
            override fun handle(intent: Intent?) { handled += intent }
        }, intent, source, 99).run()
        assertSame(intent, handled.single())
        assertTrue(source.task.isSuccessful)
        assertNull(source.task.result)

        val failing = TaskCompletionSource<Any?>()
        val error = IllegalStateException("boom")
        // Even when handle throws, the source is completed successfully with null, and the same
        // exception is rethrown out of run.
        val thrown = assertThrows(IllegalStateException::class.java) {
            TaskRunnable(object : IntentHandler {
                override fun handle(intent: Intent?) { throw error }
            }, null, failing, 99).run()
        }
        assertSame(error, thrown)
        assertTrue(failing.task.isSuccessful)
        assertNull(failing.task.result)
    }
}
