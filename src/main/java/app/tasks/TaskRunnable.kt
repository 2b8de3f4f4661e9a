/*
 * Packs many unrelated deferred actions into one Runnable. The integer kind picks which body run()
 * executes, and first, second and third carry that body's arguments, cast back to the types the
 * branch expects. The branches cover these jobs: updating a playback period queue, forwarding
 * WebView callbacks over a message channel, releasing an audio track and starting a billing
 * connection. Others update a track session, write bytes, relay events and errors, fill a product
 * map, forward stored entries, load an emoji font, finish a view transition, fetch an auth token,
 * handle an intent or schedule a transport event. Only the billing branch uses the completion and
 * logging helpers, and the secondary constructor builds the scheduling case.
 */
package app.tasks

import app.analytics.PeriodQueueTracker
import app.audio.AudioListener
import app.audio.ListenerTask
import app.audiosink.AudioTrackReleaser
import app.billing.BillingConnection
import app.channels.CallResult
import app.channels.EventOutput
import app.collect.ImmutableSequence
import app.collect.ListBuilder
import app.collections.IterableSizes
import app.collections.ListFactory
import app.collections.MapFiller
import app.common.ErrorFactory
import app.core.AppRegistry
import app.emoji.EmojiLoaderTask
import app.emojicompat.LoadCallbackAdapter
import app.entries.EntryScreen
import app.entries.EntryState
import app.events.EventHandler
import app.fonts.FontConfigs
import app.intents.IntentHandler
import app.jobs.ScheduleTask
import app.loading.LoadCallback
import app.logging.LogHandlers
import app.logging.LogIntent
import app.logging.LogIntentMapping
import app.logging.LogSettings
import app.mapping.Converters
import app.outgoing.OutgoingChannel
import app.plugin.AuthArgs
import app.plugin.AuthResultHandler
import app.plugin.AuthUsers
import app.plugin.BooleanCallback
import app.products.ProductItem
import app.receipt.net.ErrorMessage
import app.receipt.net.LogLevel
import app.receipt.net.LogMessage
import app.receipt.net.MapCallback
import app.receipt.net.StoredEntry
import app.scheduling.EventScheduler
import app.source.MediaSource
import app.source.PeriodId
import app.tracks.SessionUpdate
import app.tracks.StreamWriter
import app.tracks.TrackEntry
import app.tracks.TrackSession
import app.transitions.ViewAnimation
import app.transport.EventRecord
import app.transport.TransportContext
import app.tuples.KeyedList
import app.webview.ReplyCallback
import app.webview.ReplyHandler
import app.webview.WebViewClientImpl

import android.content.Intent
import android.media.AudioTrack
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Nothing checks that the three arguments match kind, so a caller must pass exactly the types the
 * chosen branch casts to, or run() throws ClassCastException at the first cast.
 */
public class TaskRunnable(val first : Any?,
                          val second : Any?,
                          val third : Any?,
                          val kind: Int
) : Runnable {
    /**
     * Exactly one branch runs per call, and any kind outside 0 to 14 is treated as the
     * intent-handling case.
     */
    override fun run() {
        when (kind) {

            0 -> {
                val host = first as AnalyticsHost
                val builder = second as ListBuilder
                val readingPeriod = third as PeriodId?
                val collector = host.collector
                // The tracker's queue is replaced from the builder's result on every run, even
                // when the result is empty.
                val queue = builder.build()
                val tracker = collector.queueTracker
                val player = collector.player!!
                tracker.queue = ImmutableSequence.copyOf(queue)
                // Playing and reading periods are set only for a non-empty queue. An empty queue
                // keeps whatever periods were there before.
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = queue.get(0) as PeriodId
                    // readingPeriod must be non-null whenever the queue has entries, otherwise the
                    // non-null assertion throws NullPointerException.
                    tracker.readingPeriod = readingPeriod!!
                }
                // The current period is looked up only while it is unset. A value that is already
                // set is kept even though the queue just changed.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        player,
                        tracker.queue,
                        tracker.playingPeriod,
                        tracker.period
                    )
                }
                // Timelines are updated last, after the queue and periods have been assigned.
                tracker.updateTimelines(player.currentTimeline())

                return
            }

            1 -> {
                val client : WebViewClientImpl = first as WebViewClientImpl
                val view = second as WebView
                val request = third as ClientCertRequest
                val api = client.api
                val pigeonVar_reply = ReplyHandler(2)
                val pigeonRegistrar = api.registrar
                // The callback goes out only if the client is registered with the instance
                // manager. Otherwise an error object is created and nothing is sent.
                if (!pigeonRegistrar.instanceManager.containsInstance(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "")
                } else {
                    // The client, view and request travel as a three-item list. The ReplyCallback
                    // wraps the reply handler built above.
                    OutgoingChannel(pigeonRegistrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", pigeonRegistrar.codec(), null, 19).send(ListFactory.listOf(client, view, request), ReplyCallback(pigeonVar_reply, 1))
                }
                return
            }

            2 -> {
                val client : WebViewClientImpl = first as WebViewClientImpl
                val view = second as WebView
                val request = third as WebResourceRequest
                val api = client.api
                val pigeonVar_reply = ReplyHandler(2)
                val pigeonRegistrar = api.registrar
                // Same flow as the client-certificate branch, differing only in the channel name
                // and the ReplyCallback kind.
                if (!pigeonRegistrar.instanceManager.containsInstance(client)) {
                    ErrorFactory.create("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "")
                } else {
                    OutgoingChannel(pigeonRegistrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", pigeonRegistrar.codec(), null, 19).send(ListFactory.listOf(client, view, request), ReplyCallback(pigeonVar_reply, 2))
                }
                return
            }

            3 -> {
                val track = first as AudioTrack
                val handler = second as Handler
                val listener = third as AudioListener?
                try {
                    track.flush()
                    track.release()
                } finally {
                    // The listener task is posted only while the handler's looper thread is alive,
                    // so nothing is queued on a thread that has ended.
                    if (handler.looper.thread.isAlive) {
                        handler.post(ListenerTask(listener, 10))
                    }
                    // The pending count and executor are shared by all releases, so both change
                    // under one lock. For example, a count going from 2 to 1 keeps the executor,
                    // while 1 to 0 shuts it down and clears it.
                    synchronized(AudioTrackReleaser.releaseLock) {
                        if (--AudioTrackReleaser.pendingReleases == 0) {
                            AudioTrackReleaser.releaseExecutor!!.shutdown()
                            AudioTrackReleaser.releaseExecutor = null
                        }
                    }
                }
                return
            }

            4 -> {
                val connection = first as BillingConnection
                val completed = second as AtomicBoolean
                val callback = third as BooleanCallback
                // the completion message differs by the way the call ended
                var messageKind = 16
                // The outer catch sees every throwable except IllegalArgumentException. It reports
                // completion with kind 18 and then rethrows.
                try {
                    try {
                        connection.start()
                    } catch (e: IllegalArgumentException) {
                        val errorMessage = ErrorMessage(LogIntent.GOOGLE_ERROR, e, 0)
                        logPurchases(LogIntent.GOOGLE_ERROR) { errorMessage.invoke() }
                        messageKind = 17
                    }
                } catch (e: Throwable) {
                    reportCompletion(completed, callback, 18)
                    throw e
                }
                // This is reached only when start() returned or threw IllegalArgumentException.
                reportCompletion(completed, callback, messageKind)

                return
            }

            5 -> {
                val update = first as SessionUpdate
                val label = second as String?
                val entry = third as TrackEntry

                val session : TrackSession = update.holder.value
                val sink = session.sink

                session.label = label

                val format = entry.format()

                // The format is indexed and the sink marked changed only when the entry has a
                // format. refresh() runs either way.
                if ( format != null) {
                    val registry = sink.registry
                    val id = entry.id()
                    registry.index.entries.put(id, format)
                    sink.changed = true
                }

                sink.refresh()

                return
            }


            6 -> {
                val writer = first as StreamWriter
                val bytes = second as ByteArray?

                try {
                    // A null byte array reaches write as is, and any exception it raises is
                    // swallowed with the other write failures.
                    writer.stream.write(bytes)
                } catch (e: Exception) {
                    // write failures are ignored
                }

                return
            }

            7 -> {
                val handler = first as EventHandler
                val code = second as String?
                val value = third

                val sink: EventOutput? = handler.sink
                // With no sink attached, the event is dropped without notice.
                sink?.send(code, value, null)
                return
            }


            8 -> {
                val callback = first as CallResult?

                val message = second as String?
                val details = third as String?

                if (callback != null) {
                    // The error carries a null code plus the given message and details. A null
                    // callback means nothing is reported at all.
                    callback.error(null, message, details)
                }
                return
            }
            9 -> {
                val result = first as LinkedHashMap<Any?, Any?>
                val products = second as List<ProductItem>
                val callback = third as MapCallback

                // The list only ever holds one pair per product, so the product count serves as
                // its starting capacity.
                val keyedLists = ArrayList<KeyedList>(IterableSizes.sizeOrDefault(products, 10))
                // Each product becomes a pair of its product id and its converted fields.
                products.forEach { item ->
                    keyedLists.add(KeyedList(item.product().id(), Converters.toList(item)))
                }
                MapFiller.putPairs(result, keyedLists)
                // The callback receives the same map instance that was passed in as first, now
                // filled.
                callback.invoke(result)
                return
            }

            10 -> {
                val state = first as EntryState
                val screen = second as EntryScreen
                val excluded = third as StoredEntry?

                val store = state.store
                // Keys whose entries can no longer be found in the store are skipped.
                val keys = LoadCallback.keysOf(store)
                val entries = ArrayList<StoredEntry>()
                keys.forEach {
                    val entry = store.find(it)
                    if (entry != null) {
                        entries.add(entry)
                    }
                }
                val forwarded = ArrayList<StoredEntry>()
                entries.forEach {
                    // Entries are excluded by key. When excluded is null, only entries whose key is
                    // also null are dropped; for example, with excluded.key "a", entries "a", "b",
                    // "c" forward only "b" and "c".
                    if (it.key != excluded?.key) {
                        forwarded.add(it)
                    }
                }
                val sink = screen.sink
                // Entries are accepted in the store's key order, minus the excluded ones.
                forwarded.forEach {
                    sink.accept(it)
                }
                val holder = screen.holder
                // The target is refreshed once, after every forwarded entry has been accepted.
                holder.target.refresh()
                return
            }


            11 -> {
                val task = first as EmojiLoaderTask
                val callback = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A missing provider is turned into an exception, so the catch below reports
                    // it like any other failure.
                    val provider = FontConfigs.create(task.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = provider.loader
                    // The executor is assigned while holding the loader's lock, before load() is
                    // called.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    provider.loader.load(LoadCallbackAdapter(callback, executor))
                } catch (throwable: Throwable) {
                    callback.fail(throwable)
                    executor.shutdown()
                }
                return
            }

            12 -> {
                // The fields used here were set by the secondary constructor: scheduler, context
                // and event.
                return scheduleEvent()
            }

            13 -> {
                val container = first as ViewGroup
                val view = second as View?
                val animation = third as ViewAnimation

                // The view transition is ended before the controller is told the animation
                // completed.
                container.endViewTransition(view)
                val controller = animation.state.controller
                controller.complete(animation)

                return
            }


            14 -> {
                val args = first as AuthArgs
                val result = second as AuthResultHandler
                val forceRefresh = third as Boolean?

                val currentUser = AuthUsers.currentUser(args)
                // Without a current user the handler gets an error, and no token request is made.
                if (currentUser == null) {
                    result.error(android.support.v4.media.session.a_2.O())
                    return
                }
                try {
                    // A null forceRefresh throws here, and the catch below reports it through
                    // result.error.
                    val forceRefreshValue: Boolean = forceRefresh!!
                    // Tasks.await blocks this thread until the task finishes and throws if it is
                    // called on the main thread. A failed task surfaces as an exception handled
                    // below.
                    val authResult =
                        Tasks.await(FirebaseAuth
                            .getInstance(AppRegistry.get(currentUser.appName))
                            .i(currentUser, forceRefreshValue)
                        )
                    result.success(
                        Converters.toMap(authResult)
                    )
                } catch (exception: Exception) {
                    result.error(android.support.v4.media.session.a_2.R(exception))
                }
            }

            else -> {
                val handler = first as IntentHandler
                val intent = second as Intent?
                val src = third as TaskCompletionSource<*>

                // setResult runs in finally, so the completion source finishes even when handle()
                // throws. That exception still propagates out of run().
                try {
                    handler.handle(intent)
                } finally {
                    src.setResult(null)
                }
            }
        }
    }

    /**
     * The source argument is not stored. The event goes into third, and kind 12 routes run() to
     * scheduleEvent.
     */
    constructor (
        scheduler: EventScheduler?,
        context: TransportContext?,
        source: MediaSource?,
        event: EventRecord?
    ) : this(scheduler, context, event, 12) {

    }

    // Replies once with false; any later completion is only logged.
    private fun reportCompletion(completed: AtomicBoolean, callback: BooleanCallback, messageKind: Int) {
        // getAndSet reads and sets the flag in one atomic step. If two threads finish together,
        // only one sees false and replies.
        if (completed.getAndSet(true)) {
            val intent = LogIntent.GOOGLE_ERROR
            val message = LogMessage(intent, messageKind)
            logPurchases(intent) { message.invoke() }
        } else {
            callback.reply(false)
        }
    }

    /**
     * Maps the intent through LogIntentMapping.cases to a handling case. Debug, info and warn
     * output is written only when LogSettings.level is at or before that level in LogLevel's
     * order, while the error cases write unconditionally. The message lambda is evaluated only
     * when output is actually written, and a case number outside 1 to 14 writes nothing.
     */
    private fun logPurchases(intent: LogIntent, message: () -> String) {
        when (LogIntentMapping.cases[intent.ordinal]) {
            1 -> {
                val level: LogLevel = LogLevel.DEBUG
                // compareTo returning zero or less means the configured level sits at or before
                // DEBUG, so debug output is allowed.
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.debug("[Purchases] - " + level.name, message())
                }
            }
            2 -> {
                LogHandlers.current.error(message(), null)
            }
            3 -> {
                val level = LogLevel.WARN
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.warn("[Purchases] - " + level.name, message())
                }
            }
            4 -> {
                val level = LogLevel.INFO
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.info("[Purchases] - " + level.name, message())
                }
            }
            5 -> {
                val level = LogLevel.DEBUG
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.debug("[Purchases] - " + level.name, message())
                }
            }
            6 -> {
                LogHandlers.current.error(message(), null)
            }
            7 -> {
                val level = LogLevel.INFO
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.info("[Purchases] - " + level.name, message())
                }
            }
            8 -> {
                val level = LogLevel.DEBUG
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.debug("[Purchases] - " + level.name, message())
                }
            }
            9 -> {
                val level = LogLevel.DEBUG
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.debug("[Purchases] - " + level.name, message())
                }
            }
            10 -> {
                val level = LogLevel.WARN
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.warn("[Purchases] - " + level.name, message())
                }
            }
            11 -> {
                val level = LogLevel.WARN
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.warn("[Purchases] - " + level.name, message())
                }
            }
            12 -> {
                LogHandlers.current.error(message(), null)
            }
            13 -> {
                val level = LogLevel.WARN
                if (LogSettings.level.compareTo(level) <= 0) {
                    LogHandlers.current.warn("[Purchases] - " + level.name, message())
                }
            }
            14 -> {
                LogHandlers.current.error(message(), null)
            }
        }
        return
    }


    /**
     * Looks up the backend by the context's backend name, decorates the event and hands a
     * ScheduleTask to the scheduler's guard. An unknown backend or any exception is only logged as
     * a warning, so the caller never sees a failure.
     */
    private fun scheduleEvent() {
        val scheduler = first as EventScheduler
        val context = second as TransportContext
        val backendName = context.backendName
        val event = third as EventRecord?

        val logger = EventScheduler.logger
        try {
            val backend = scheduler.backends.get(backendName)
            if (backend == null) {
                val message = "Transport backend '" + backendName + "' is not registered"
                logger.warning(message)
                // the exception is created but not thrown
                IllegalArgumentException(message)
                return
            }
            // The decorated event, not the original record, is what gets scheduled.
            val decorated = backend.decorate(event)
            scheduler.guard.runCritical(ScheduleTask(scheduler, context, decorated, 3))
        } catch (e: Exception) {
            // Exceptions from decoration or scheduling end the call here after the warning,
            // without rethrowing.
            logger.warning("Error scheduling event " + e.message)
            return
        }
    }

}
