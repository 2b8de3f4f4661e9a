/*
 * Bundles several unrelated jobs in one class: reading a one-line response, creating, configuring
 * and starting a MediaCodec, resampling short-sample audio by dropping or repeating whole frames,
 * Base64-encoding a serialized list, rewrapping component factories, launching view intents and
 * summarising a list preference. The mode field picks the resampling direction: 7 downsamples and
 * any other value upsamples. configureCodec gets its codec from the companion's createCodec and
 * releases it if configuration or start fails. launchOverlay builds or picks an intent and, unless
 * it returns false early, hands it to launchIntent, which reports the outcome to the optional
 * callback and listener; both read switches from AdsHolder.instance settings.
 */
package app.codec.launch

import persistence.ResponseParser
import persistence.FileStore

import overlay.AdOverlayInfo
import overlay.ResultCallback
import overlay.ResultListener

import intents.IntentHelper
import intents.Logger

import streams.ResponseStream

import diagnostics.ErrorLog

import lifecycle.Lifecycle

import configuration.CodecConfig

import startup.Startable

import producers.Producer

import app.receipt.net.ReceiptSender

import providers.Provider

import codec.CodecFactory
import codec.CodecSession

import rendering.Renderer

import hooks.CodecHook

import factories.WrappedFactory

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Trace
import android.text.TextUtils

import androidx.preference.ListPreference
import androidx.preference.Preference

import com.google.android.gms.internal.ads.zzbcl
import com.google.android.gms.internal.ads.zzdrw
import com.google.firebase.components.ComponentRegistrar

import concurrency.Bootstrap
import concurrency.Scope
import scheduling.Registry
import contexts.ContextCombiner

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.ObjectOutputStream
import java.nio.ShortBuffer
import java.util.ArrayList
import java.util.LinkedHashMap

import adsconfig.AdsHolder

/**
 * mode is read only by resample, where it chooses between the downsampling and upsampling
 * branches.
 */
class CodecLauncher(val mode: Int) : Lifecycle, Startable, CodecHook,
    Producer, Provider,
    CodecFactory, Renderer {
    /**
     * Fixes mode at 23, so resample on an instance built this way always takes the upsampling
     * branch.
     */
    constructor(application: Application) : this(23) {
        FileStore(application, "rc_files")
        LinkedHashMap<Any?, Any?>()
        Bootstrap.create(
            ContextCombiner.combine(
                Registry.instance,
                Scope.instance
            )
        )
    }

    override fun getAmount() = 1
    override fun getType() = ""
    /**
     * Reads only the first line of the stream, so nothing after the first line break reaches
     * ResponseParser.
     */
    override fun readResponse(uri: Uri, stream: ResponseStream): Any? {
                return ResponseParser.parse(BufferedReader(InputStreamReader(stream)).readLine ())
        }
        override fun configureCodec(configuration: CodecConfig): CodecSession {
        // Declared nullable outside the try so the catch blocks can release a codec that was
        // created before a later step threw; if createCodec itself throws it stays null and
        // nothing is released.
        var codec: MediaCodec? = null

        try {
            codec = createCodec(configuration)

            Trace.beginSection("configureCodec")
            // The detached-surface flag is used only with no output surface, a codec that supports it
            // and API level 35 or later.
            val flags = if (configuration.surface == null && configuration.codecInfo.detachedSurfaceSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE
            } else {
                0
            }
            // configure has to run before start, because MediaCodec rejects start on a codec that
            // was never configured.
            codec.configure(configuration.mediaFormat, configuration.surface, configuration.crypto, flags)
            Trace.endSection()
            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()

            // On success the started codec passes to the returned ReceiptSender together with the
            // configuration's listener; this method does not release it.
            return ReceiptSender(codec, configuration.listener)
        } catch (e: IOException) {
            // Releasing before rethrowing keeps a failed configure or start from leaving the codec
            // allocated, and the caller still gets the original exception.
            codec?.release()
            throw e
        } catch (e: RuntimeException) {
            codec?.release()
            throw e
        }
    }
    fun resample(input: ShortBuffer, inputSampleRate: Int, output: ShortBuffer, outputSampleRate: Int, channels: Int) {
        when (mode) {
            7 -> {
                // channels must be 1 or 2, otherwise IllegalArgumentException is thrown; the rate
                // check means this branch can only lower the sample rate.
                require(inputSampleRate >= outputSampleRate) { "Illegal use of DownsampleAudioResampler" }
                require(channels == 1 || channels == 2) { "Illegal use of DownsampleAudioResampler. Channels:$channels" }

                // Integer division drops a trailing partial frame; channels samples make up one
                // frame.
                val inputFrames = input.remaining() / channels
                // ceil counts a partial frame as kept. Example: 48000 to 44100 Hz with 100 input
                // frames gives ceil(0.91875 * 100) = 92 kept frames and 8 skipped.
                val outputFrameCount = kotlin.math.ceil((outputSampleRate.toDouble()) / inputSampleRate * inputFrames).toInt()
                val skippedFrames = inputFrames - outputFrameCount

                var framesToSkip = skippedFrames
                var framesToKeep = outputFrameCount
                // Both fractions start at 1 and fall toward 0 as their counters drop. With
                // skippedFrames 0, skipFraction is NaN, but the framesToSkip == 0 test is checked
                // first, so it is never compared.
                var keepFraction = framesToKeep.toFloat() / outputFrameCount
                var skipFraction = framesToSkip.toFloat() / skippedFrames

                // Spread the dropped frames evenly between the kept ones; the loop runs until both
                // counters reach zero, so all outputFrameCount frames are written.
                while (framesToKeep > 0 || framesToSkip > 0) {
                    // Ties favour keeping. Example: halving the rate of six mono frames gives
                    // outputFrameCount ceil(0.5 * 6) = 3 and skippedFrames 3, so input frames 0, 2
                    // and 4 are written and frames 1 and 3 are skipped. With no frames to skip
                    // every frame is written.
                    if (framesToSkip == 0 || keepFraction >= skipFraction) {
                        output.put(input.get())
                        if (channels == 2) {
                            output.put(input.get())
                        }
                        framesToKeep--
                        keepFraction = framesToKeep.toFloat() / outputFrameCount
                    } else {
                        // Skipping moves the input position past one whole frame without writing
                        // anything.
                        input.position(input.position() + channels)
                        framesToSkip--
                        skipFraction = framesToSkip.toFloat() / skippedFrames
                    }
                }
            }
            else -> {

                // This branch can only raise or keep the rate and, like the other branch, accepts
                // only mono or interleaved stereo.
                require(inputSampleRate <= outputSampleRate) { "Illegal use of UpsampleAudioResampler" }
                require(channels == 1 || channels == 2) { "Illegal use of UpsampleAudioResampler. Channels:$channels" }


                val inputFrames = input.remaining() / channels
                // Example: 44100 to 48000 Hz with 100 input frames gives ceil(1.0884 * 100) = 109
                // output frames, so 9 frames are repeated.
                val outputFrameCount = kotlin.math.ceil((outputSampleRate.toDouble() / inputSampleRate.toDouble()) * inputFrames).toInt()
                val extraFrames = outputFrameCount - inputFrames

                var framesToRepeat = extraFrames
                var framesToCopy = inputFrames
                // With equal rates, extraFrames is 0 and repeatFraction is NaN, but the
                // framesToRepeat == 0 test short-circuits before it is compared.
                var repeatFraction = framesToRepeat.toFloat() / extraFrames.toFloat()
                var copyFraction = framesToCopy.toFloat() / inputFrames.toFloat()

                // Spread the repeated frames evenly between the copied ones
                while (framesToCopy > 0 || framesToRepeat > 0) {
                    // Ties favour copying. Example: doubling the rate of three input frames gives
                    // outputFrameCount 6 and extraFrames 3, so copies and repeats alternate;
                    // the loop runs until both counters reach zero. With no frames to repeat every
                    // frame is copied.
                    if (framesToRepeat == 0 || copyFraction >= repeatFraction) {
                        output.put(input.get())
                        if (channels == 2) {
                            output.put(input.get())
                        }
                        framesToCopy--
                        copyFraction = framesToCopy.toFloat() / inputFrames.toFloat()
                    } else {
                        // A repeat reads back the frame just written to output. The first step is
                        // always a copy because both fractions start at 1, so such a frame exists.
                        // For stereo, the first get fetches the previous left sample; after that
                        // put advances the position, the second get fetches the previous right
                        // sample. Output needs room for outputFrameCount frames.
                        output.put(output.get(output.position() - channels))
                        if (channels == 2) {
                            output.put(output.get(output.position() - channels))
                        }
                        framesToRepeat--
                        repeatFraction = framesToRepeat.toFloat() / extraFrames.toFloat()
                    }
                }
            }
        }
    }

    /**
     * Serializes the whole list with Java object serialization and returns it as Base64 text.
     * Every element must be Serializable; a NotSerializableException, like any IOException, comes
     * back wrapped in a RuntimeException.
     */
    fun encodeList(objects: MutableList<Any?>): String {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)

            objectOutputStream.writeObject(objects)
            objectOutputStream.flush()

            val byteArray = byteArrayOutputStream.toByteArray()

            // Base64.DEFAULT breaks the text into lines and ends it with a newline, so whatever
            // decodes it has to accept line breaks.
            return android.util.Base64.encodeToString(byteArray,android.util.Base64.DEFAULT)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Returns a new list in the same order as registrar.components. Entries with a non-null a are
     * rebuilt with every field copied except the sixth slot, which becomes a WrappedFactory around
     * the original entry; entries with a null a are added unchanged.
     */
    fun wrapComponents(registrar: ComponentRegistrar): MutableList<Any?> {
        val wrappedComponents = ArrayList<Any?>()

        for (component in registrar.components as List<g5.a_2>) {
            var wrapped = component
            val name = component.a
            if (name != null) {
                val wrappedFactory = WrappedFactory(2, name, component)
                wrapped = g5.a_2(
                    name,
                    component.b,
                    component.c,
                    component.d,
                    component.e,
                    wrappedFactory,
                    component.g
                )
            }
            wrappedComponents.add(wrapped)
        }
        return wrappedComponents
    }

    companion object {
        @JvmField
        var sharedInstance: CodecLauncher? = null

        @JvmField
        var defaultInstance: CodecLauncher? = null

        /**
         * Creates the codec by the exact name in configuration.codecInfo.
         * MediaCodec.createByCodecName throws IOException or IllegalArgumentException when it
         * cannot, and configureCodec lets that propagate.
         */
        fun createCodec(configuration: CodecConfig) : MediaCodec {
            val codecName = configuration.codecInfo.name
            Trace.beginSection("createCodec:$codecName")
            val codec = MediaCodec.createByCodecName(codecName)
            Trace.endSection()
            return codec
        }

fun launchIntent(
    context: Context?,
    intent: Intent,
    resultCallback: ResultCallback?,
    resultListener: ResultListener?,
    isExternal: Boolean,
    metadata: zzdrw?,
    extra: String?
): Boolean {
    // External launches get a status code from IntentHelper.resolveIntent, and the method returns
    // true only for code 5.
    return if (isExternal) {
        val data = intent.data
        var result = 0
        try {
            result = IntentHelper.resolveIntent(context, data)
            resultCallback?.zzg()
        } catch (e: ActivityNotFoundException) {
            ErrorLog.log(e.message)
            result = 6
        }

        resultListener?.zzb(result)
        result == 5
    } else {
        try {
            Logger.info("Launching an intent: " + intent.toUri(0))
            // A settings switch decides whether metadata and extra go along with the start; the
            // cast expects the setting to hold a Boolean.
            if (AdsHolder.instance.settings.zza(zzbcl.zzmU) as Boolean
            ) {
                IntentHelper.startWithMetadata(context, intent, metadata, extra)
            } else {
                IntentHelper.startIntent(context, intent)
            }

            // Callback and listener hear of success only after the start call returns. An
            // ActivityNotFoundException leads to zza(false); any other exception propagates
            // without notifying either.
            resultCallback?.zzg()
            resultListener?.zza(true)
            true
        } catch (e: ActivityNotFoundException) {
            ErrorLog.log(e.message)
            resultListener?.zza(false)
            false
        }
    }
}

/**
 * Returns false without notifying anyone when overlayInfo is null, or when it has no ready-made
 * intent and either its url is empty or its component name has no slash.
 */
fun launchOverlay(
    context: Context?,
    overlayInfo: AdOverlayInfo?,
    resultCallback: ResultCallback?,
    resultListener: ResultListener?,
    metadata: zzdrw?,
    extra: String?
): Boolean {
    var flagValue = 0
    if (overlayInfo == null) {
        ErrorLog.log("No intent data for launcher overlay.")
        return false
    }
    val packageName = overlayInfo.packageName
    val mimeType = overlayInfo.mimeType
    val componentName = overlayInfo.componentName
    val url = overlayInfo.url
    zzbcl.zza(context)

    // A ready-made intent wins, so url, mimeType, package, component and flags are ignored and no
    // settings-based flags or extras are added.
    val overlayIntent = overlayInfo.intent
    if (overlayIntent != null) {
        return launchIntent(
            context,
            overlayIntent,
            resultCallback,
            resultListener,
            overlayInfo.isExternal,
            metadata,
            extra
        )
    }

    val intent = Intent()
    if (TextUtils.isEmpty(url)) {
        ErrorLog.log("Open GMSG did not contain a URL.")
        return false
    }
    // setDataAndType is used when a MIME type is given because setData alone would clear the
    // intent's type.
    if (!TextUtils.isEmpty(mimeType)) {
        intent.setDataAndType(Uri.parse(url), mimeType)
    } else {
        intent.setData(Uri.parse(url))
    }

    intent.action = Intent.ACTION_VIEW
    if (!TextUtils.isEmpty(packageName)) {
        intent.setPackage(packageName)
    }

    if (!TextUtils.isEmpty(componentName)) {
        // limit = 2 splits at the first slash only, so com.example/.ui.Main gives package
        // com.example and class .ui.Main, and any later slash stays in the class part.
        val parts = componentName.split("/", limit = 2)
        if (parts.size < 2) {
            ErrorLog.log("Could not parse component name from open GMSG: " + componentName)
            return false
        }
        intent.setClassName(parts[0], parts[1])
    }

    val flags = overlayInfo.flags
    if (!TextUtils.isEmpty(flags)) {
        try {
            // Flags must be a decimal integer. A value such as 0x10 fails to parse and is logged,
            // flagValue stays 0, and the addFlags call below adds nothing.
            flagValue = Integer.parseInt(flags)
        } catch (e: NumberFormatException) {
            ErrorLog.log("Could not parse intent flags.")
        }

        intent.addFlags(flagValue)
    }

    val holder = AdsHolder.instance
    // The first switch takes precedence: when it is on, the second is never consulted and
    // custom-tab setup is skipped.
    if (holder.settings.zza(zzbcl.zzeD) as Boolean
    ) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("android.support.customtabs.extra.user_opt_out", true)
    } else if (holder.settings.zza(zzbcl.zzeC) as Boolean
    ) {
        IntentHelper.addCustomTabs(context, intent)
    }

    return launchIntent(context, intent, resultCallback, resultListener, overlayInfo.isExternal, metadata, extra)
}

}
    /**
     * Shows the selected entry's label and falls back to the not_set string when the entry is null
     * or empty, since TextUtils.isEmpty treats null as empty. A preference that is not a
     * ListPreference makes the cast throw ClassCastException.
     */
    override fun getSummary(preference: Preference): CharSequence?{
        val listPreference = preference as ListPreference
        if(TextUtils.isEmpty(listPreference.entry)){
            return listPreference.context.getString(R.string.not_set)
        }else{
            return listPreference.entry
        }
    }
}
