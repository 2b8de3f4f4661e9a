/*
 * Robolectric tests for CodecLauncher. They cover construction, response parsing, codec setup,
 * resampling, list encoding, component wrapping, intent and overlay launches, and preference
 * summaries. Most tests share one launcher built with 23, while the launch helpers are called on
 * the class itself. Heard records every callback and listener call in order, so each test checks
 * both what was called and in what sequence.
 */
package app.codec.launch

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import androidx.preference.ListPreference
import app.receipt.net.ReceiptSender
import codec.CodecInfo
import com.google.android.gms.internal.ads.zzbcl
import com.google.android.gms.internal.ads.zzdrw
import com.google.firebase.components.ComponentRegistrar
import configuration.CodecConfig
import listeners.CodecListener
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.shadows.ShadowMediaCodec
import overlay.AdOverlayInfo
import overlay.ResultCallback
import overlay.ResultListener
import streams.ResponseStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.nio.ShortBuffer

@RunWith(RobolectricTestRunner::class)
class CodecLauncherTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Built from a plain number; the launcher built from the application below reports this same
     * mode.
     */
    private val launcher = CodecLauncher(23)

    /**
     * Implements both callback sides, so one object can be passed as either and their calls
     * interleave in one list.
     */
    private class Heard : ResultCallback, ResultListener {
        val events = ArrayList<Any>()
        override fun zzg() { events.add("callback") }
        override fun zza(launched: Boolean) { events.add(launched) }
        override fun zzb(code: Int) { events.add(code) }
    }

    /**
     * The zzbcl flags are set through the class and so outlive a test; clearing all three after
     * each keeps later tests from starting with them on.
     */
    @After
    fun resetFlags() {
        zzbcl.zzmU.value = false
        zzbcl.zzeD.value = false
        zzbcl.zzeC.value = false
    }

    @Test
    fun createdFromApplicationUpsamplesAndMakesStoreFolder() {
        // Building from the application gives mode 23 and leaves an rc_files folder in the files
        // dir.
        assertEquals(23, CodecLauncher(app).mode)
        assertTrue(File(app.filesDir, "rc_files").isDirectory)
    }

    @Test
    fun readResponseParsesOnlyFirstLine() {
        // The first line holds an object whose a is 1; the text after the newline isn't JSON.
        val parsed = launcher.readResponse(Uri.EMPTY, ResponseStream(ByteArrayInputStream("{\"a\":1}\nnot json".toByteArray())))
        assertEquals(1, (parsed as JSONObject).getInt("a"))
        // An empty stream has no first line, so the result is null.
        assertNull(launcher.readResponse(Uri.EMPTY, ResponseStream(ByteArrayInputStream(ByteArray(0)))))
    }

    @Test
    fun configureCodecStartsNamedCodec() {
        // Registers a decoder of that name whose input and output buffers hold 64 bytes each and
        // which copies input to output.
        ShadowMediaCodec.addDecoder("test.decoder", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        val listener = object : CodecListener {}
        val format = MediaFormat.createAudioFormat("audio/raw", 44100, 2)
        val session = launcher.configureCodec(CodecConfig(CodecInfo("test.decoder", false), format, null, null, listener))
        assertEquals("test.decoder", session.codec.name)
        // The session is a ReceiptSender that keeps the very listener passed in the config.
        assertSame(listener, (session as ReceiptSender).listener)
        // Robolectric's host makes a codec of any name, so a failing configure stands in for it.
        try {
            launcher.configureCodec(CodecConfig(CodecInfo("test.decoder", false), null, null, null, listener))
            fail()
        } catch (expected: NullPointerException) {
        }
    }

    @Test
    fun resampleWritesEveryComputedFrame() {
        val doubled = ShortBuffer.allocate(6)
        // At 1 to 2 each of 1, 2 and 3 is written twice, filling all six slots.
        launcher.resample(ShortBuffer.wrap(shortArrayOf(1, 2, 3)), 1, doubled, 2, 1)
        assertEquals(listOf<Short>(1, 1, 2, 2, 3, 3), doubled.array().toList())

        val down = CodecLauncher(7)
        val halved = ShortBuffer.allocate(6)
        // At 2 to 1 every other sample is kept, so only 1 and 3 are written and the position stops
        // at 2.
        down.resample(ShortBuffer.wrap(shortArrayOf(1, 2, 3)), 2, halved, 1, 1)
        assertEquals(listOf<Short>(1, 3), halved.array().take(halved.position()))
        val twoThirds = ShortBuffer.allocate(6)
        // At 3 to 2, six input samples give 6 × 2 / 3 = 4 written.
        down.resample(ShortBuffer.wrap(shortArrayOf(1, 2, 3, 4, 5, 6)), 3, twoThirds, 2, 1)
        assertEquals(4, twoThirds.position())
        for (same in listOf(launcher, down)) {
            val copy = ShortBuffer.allocate(4)
            // Equal second and fourth arguments copy the input unchanged on both launchers, here
            // with 2 as the last argument.
            same.resample(ShortBuffer.wrap(shortArrayOf(1, 2, 3, 4)), 2, copy, 2, 2)
            assertEquals(listOf<Short>(1, 2, 3, 4), copy.array().toList())
        }

        // Each call must throw IllegalArgumentException: 3 as the last argument on the launcher
        // built with 7, a 1 to 2 call on that same launcher, and a 2 to 1 call on the launcher
        // built with 23.
        for (call in listOf<() -> Unit>(
            { down.resample(ShortBuffer.allocate(6), 2, ShortBuffer.allocate(6), 1, 3) },
            { down.resample(ShortBuffer.allocate(6), 1, ShortBuffer.allocate(6), 2, 1) },
            { launcher.resample(ShortBuffer.allocate(6), 2, ShortBuffer.allocate(6), 1, 1) },
        )) {
            try {
                call()
                fail()
            } catch (expected: IllegalArgumentException) {
            }
        }
    }

    @Test
    fun encodeListRoundTripsAndRejectsUnserializable() {
        val encoded = launcher.encodeList(mutableListOf("a", 1))
        // The result is Base64 of a Java-serialized list; decoding it and reading the object back
        // gives the same items.
        assertEquals(listOf("a", 1), ObjectInputStream(ByteArrayInputStream(Base64.decode(encoded, 0))).readObject())
        try {
            // A plain Any isn't Serializable, so encoding it fails with a RuntimeException.
            launcher.encodeList(mutableListOf(Any()))
            fail()
        } catch (expected: RuntimeException) {
        }
    }

    @Test
    fun wrapComponentsWrapsOnlyNamedFactories() {
        val factory = g5.b_2 { "made" }
        // Both components share one factory and differ only in their first argument, a name versus
        // null.
        val named = g5.a_2("named", 1, 2, 3, 4, factory, 6)
        val unnamed = g5.a_2(null, 1, 2, 3, 4, factory, 6)
        val wrapped = launcher.wrapComponents(object : ComponentRegistrar {
            // named appears twice so that both copies are checked, with unnamed between them at
            // index 1.
            override val components = listOf<Any?>(named, unnamed, named)
        })
        // An unnamed component comes back as the same object, not as a copy.
        assertSame(unnamed, wrapped[1])
        for (component in listOf(wrapped[0], wrapped[2]) as List<g5.a_2>) {
            assertEquals(listOf("named", 1, 2, 3, 4, 6), listOf(component.a, component.b, component.c, component.d, component.e, component.g))
            // The copy's factory is a WrappedFactory pointing back at the original, and calling it
            // still gives the original factory's result.
            assertSame(named, (component.f as factories.WrappedFactory).component)
            assertEquals("made", component.f.a(null))
        }
    }

    @Test
    fun launchIntentInternally() {
        val heard = Heard()
        val intent = Intent("test.ACTION")
        // An internal launch returns true and starts the exact intent given, with the callback
        // called before the listener hears true.
        assertTrue(CodecLauncher.launchIntent(app, intent, heard, heard, false, null, null))
        assertSame(intent, shadowOf(app).nextStartedActivity)
        assertEquals(listOf("callback", true), heard.events)

        zzbcl.zzmU.value = true
        // With zzmU set and an extra given, the started intent carries the extra under ad_extra.
        CodecLauncher.launchIntent(app, intent, null, null, false, zzdrw(Bundle()), "extra")
        assertEquals("extra", shadowOf(app).nextStartedActivity.getStringExtra("ad_extra"))

        // From here, starting an intent that nothing resolves throws ActivityNotFoundException,
        // and no activity handles test.NONE.
        shadowOf(app).checkActivities(true)
        val failed = Heard()
        assertFalse(CodecLauncher.launchIntent(app, Intent("test.NONE"), failed, failed, false, null, null))
        // That failure returns false, the listener hears false, and the callback isn't called at
        // all.
        assertEquals(listOf<Any>(false), failed.events)
    }

    @Test
    fun launchIntentExternally() {
        val uri = Uri.parse("https://example.com/")
        val heard = Heard()
        // With no viewer for the uri, an external launch returns false after the callback, and the
        // listener gets 4, the value of IntentHelper's NO_VIEWER.
        assertFalse(CodecLauncher.launchIntent(app, Intent(Intent.ACTION_VIEW, uri), heard, heard, true, null, null))
        assertEquals(listOf("callback", 4), heard.events)

        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "View" } }
        // Registers an activity for the view intent, so the uri now resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri), viewer)
        val opened = Heard()
        assertTrue(CodecLauncher.launchIntent(app, Intent(Intent.ACTION_VIEW, uri), opened, opened, true, null, null))
        // Now the launch returns true and the listener gets 5, the value of OPENED.
        assertEquals(listOf("callback", 5), opened.events)

        // Delegates to the application, so the viewer registered above still resolves, but
        // starting any activity throws.
        val refusing = object : ContextWrapper(app) {
            override fun startActivity(intent: Intent?) = throw ActivityNotFoundException()
        }
        val refused = Heard()
        assertFalse(CodecLauncher.launchIntent(refusing, Intent(Intent.ACTION_VIEW, uri), refused, refused, true, null, null))
        // A start that throws gives false and code 6 alone, with no callback.
        assertEquals(listOf<Any>(6), refused.events)
    }

    @Test
    fun launchOverlayBuildsViewIntent() {
        // In order: package, type, component name, url, flags as text, no given intent, and an
        // internal launch.
        val info = AdOverlayInfo("pkg", "text/plain", "a/b/c", "https://example.com/x", "4", null, false)
        assertTrue(CodecLauncher.launchOverlay(app, info, null, null, null, null))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.com/x"), started.data)
        assertEquals("text/plain", started.type)
        assertEquals("pkg", started.getPackage())
        // The component name splits at its first slash, so a/b/c gives package a and class b/c.
        assertEquals("a", started.component!!.packageName)
        assertEquals("b/c", started.component!!.className)
        // The flags text 4 is parsed into the intent's flags.
        assertEquals(4, started.flags)

        val given = Intent("given")
        assertTrue(CodecLauncher.launchOverlay(app, AdOverlayInfo(null, null, "x", null, null, given, false), null, null, null, null))
        // A given intent is started as it is, even though its component name x has no slash, like
        // abc below.
        assertSame(given, shadowOf(app).nextStartedActivity)

        // A null info starts nothing and returns false.
        assertFalse(CodecLauncher.launchOverlay(app, null, null, null, null, null))
        // An empty component name with no url leaves nothing to start.
        assertFalse(CodecLauncher.launchOverlay(app, AdOverlayInfo(null, null, "", null, null, null, false), null, null, null, null))
        // A component name without a slash fails even when a url is given.
        assertFalse(CodecLauncher.launchOverlay(app, AdOverlayInfo(null, null, "abc", "https://e.com", null, null, false), null, null, null, null))
    }

    @Test
    fun launchOverlayFlagsAndSettings() {
        zzbcl.zzeD.value = true
        // With zzeD set and the flags text bad, the intent ends up with only
        // FLAG_ACTIVITY_NEW_TASK plus the custom tabs opt-out extra.
        CodecLauncher.launchOverlay(app, AdOverlayInfo(null, null, "", "https://e.com", "bad", null, false), null, null, null, null)
        val optedOut = shadowOf(app).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, optedOut.flags)
        assertTrue(optedOut.getBooleanExtra("android.support.customtabs.extra.user_opt_out", false))

        zzbcl.zzeD.value = false
        // Setting zzeC instead adds an extra under the same session key that
        // IntentHelper.addCustomTabs uses.
        zzbcl.zzeC.value = true
        CodecLauncher.launchOverlay(app, AdOverlayInfo(null, null, "", "https://e.com", null, null, false), null, null, null, null)
        assertTrue(shadowOf(app).nextStartedActivity.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun summaryShowsSelectedEntryOrNotSet() {
        val preference = ListPreference(app)
        // With no entry selected the summary reads Not set; once an entry is set, the summary is
        // that entry.
        assertEquals("Not set", launcher.getSummary(preference))
        preference.entry = "High"
        assertEquals("High", launcher.getSummary(preference))
    }
}
