/*
 * Checks helper functions of the hybrid layer: log-level filtering, parsing of product types,
 * proration modes, audio settings, offering contexts and redemption URLs, in-app message display,
 * upper-snake case, result names and span replacement. Logs are read from ShadowLog under the
 * PurchasesHybridCommon tag as priority and message pairs. LogSettings.level is shared state that
 * setLogLevel changes, so it is reset before each test.
 */
package purchases.hybrid

import K6.M0_2
import K6.N0_2
import K6.P0_2
import android.app.Activity
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import app.logging.LogSettings
import app.receipt.net.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import z7.I
import z7.r_2

@RunWith(RobolectricTestRunner::class)
class HybridUtilsTest {
    @Before
    fun setUp() {
        // VERBOSE lets every message through, so each test starts with nothing filtered.
        LogSettings.level = LogLevel.VERBOSE
    }

    private fun logs() = ShadowLog.getLogsForTag("PurchasesHybridCommon").map { it.type to it.msg }

    @Test
    fun setLogLevelFiltersLogs() {
        // At ERROR, the warning is dropped and the error kept.
        setLogLevel("ERROR")
        logWarning("w1")
        logError("e1")
        setLogLevel("WARN")
        logWarning("w2")
        // An unknown name leaves the level at WARN and logs a warning, which passes because the
        // level is WARN.
        setLogLevel("LOUD")
        assertEquals(LogLevel.WARN, LogSettings.level)
        assertEquals(listOf(Log.ERROR to "e1", Log.WARN to "w2", Log.WARN to "Unrecognized log level: LOUD"), logs())
    }

    @Test
    fun parsesProductType() {
        val names = listOf("subscription", "Non_Subscription", "UNKNOWN", "SUBS", "inApp", "other")
        // Matching ignores case. "subscription" and "SUBS" give SUBS, "Non_Subscription" and
        // "inApp" give INAPP, and "UNKNOWN" gives UNKNOWN. Any other name is logged and defaults
        // to INAPP.
        assertEquals(listOf(P0_2.SUBS, P0_2.INAPP, P0_2.UNKNOWN, P0_2.SUBS, P0_2.INAPP, P0_2.INAPP), names.map(::parseProductType))
        assertEquals(listOf(Log.WARN to "Unrecognized product type: other... Defaulting to INAPP"), logs())
    }

    @Test
    fun parsesAudioSettings() {
        val args = mutableMapOf<String, Any?>(
            "isSpeakerphoneOn" to true, "stayAwake" to false, "contentType" to 1,
            "usageType" to 2, "audioFocus" to 3, "audioMode" to 4,
        )
        // The settings are filled as contentType, usageType, audioFocus, speakerphone, stayAwake
        // and audioMode, which is why the values read 1, 2, 3, true, false, 4.
        assertEquals(z9.a_2(1, 2, 3, true, false, 4), parseAudioSettings(k8.o_2(args)))
        args.remove("usageType")
        // A missing key throws IllegalStateException with the message "<key> is required".
        val e = assertThrows(IllegalStateException::class.java) { parseAudioSettings(k8.o_2(args)) }
        assertEquals("usageType is required", e.message)
    }

    @Test
    fun parsesProrationMode() {
        val names = listOf("WITHOUT_PRORATION", "WITH_TIME_PRORATION", "CHARGE_FULL_PRICE", "CHARGE_PRORATED_PRICE", "DEFERRED", null)
        // The five names map in order to I.b through I.f, and null gives null. Any other name
        // throws InvalidProrationModeException.
        assertEquals(listOf(I.b, I.c, I.d, I.e, I.f, null), names.map(::parseProrationMode))
        assertThrows(InvalidProrationModeException::class.java) { parseProrationMode("SOMETIMES") }
    }

    @Test
    fun showsInAppMessages() {
        // The shown list belongs to the singleton, so it is cleared before the test counts.
        val shown = K6.d_2.a().a.c.shown.apply { clear() }
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val types = arrayListOf(r_2.BILLING_ISSUES)
        // The given list instance is passed on as it is.
        showInAppMessages(activity, types)
        // A null list is replaced by one holding only BILLING_ISSUES.
        showInAppMessages(activity, null)
        // A null activity shows nothing and logs an error.
        showInAppMessages(null, types)
        assertEquals(2, shown.size)
        assertSame(types, shown[0])
        assertEquals(listOf(r_2.BILLING_ISSUES), shown[1])
        assertEquals(listOf(Log.ERROR to "showInAppMessages called with null activity"), logs())
    }

    @Test
    fun convertsToUpperSnakeCase() {
        // Word boundaries from camel case and spaces become underscores, and letters are
        // upper-cased.
        assertEquals("FOO_BAR_BAZ", "fooBar baz".toUpperSnakeCase())
        // "ABC" gives "A_BC", so a run of capitals is not kept whole.
        assertEquals("A_BC", "ABC".toUpperSnakeCase())
    }

    @Test
    fun namesResults() {
        val results = listOf(y7.g_2(), y7.d_2(), y7.f.b, y7.f.a, y7.e_2())
        // Each result type maps to its own upper-snake name.
        assertEquals(listOf("SUCCESS", "ERROR", "PURCHASE_BELONGS_TO_OTHER_USER", "INVALID_TOKEN", "EXPIRED"), results.map { it.toResultName() })
    }

    @Test
    fun parsesPresentedOfferingContext() {
        val full = mapOf("offeringIdentifier" to "o", "placementIdentifier" to "p", "targetingContext" to mapOf("revision" to 2.9, "ruleId" to "r"))
        // The revision 2.9 is cut down to 2, and a missing placement becomes null.
        assertEquals(N0_2("o", "p", M0_2(2, "r")), full.parsePresentedOfferingContext())
        val intRevision = mapOf("offeringIdentifier" to "o", "targetingContext" to mapOf("revision" to 3, "ruleId" to "r"))
        assertEquals(N0_2("o", null, M0_2(3, "r")), intRevision.parsePresentedOfferingContext())
        val noRule = mapOf("offeringIdentifier" to "o", "targetingContext" to mapOf("revision" to 3))
        // A targeting context without a ruleId gives a null targeting.
        assertEquals(N0_2("o", null, null), noRule.parsePresentedOfferingContext())
        // Without an offeringIdentifier, nothing is parsed and null is returned.
        assertNull(mapOf("placementIdentifier" to "p").parsePresentedOfferingContext())
    }

    @Test
    fun replacesOnlyMatchingSpan() {
        // Each other span differs from the replaced one in just one way: flags, end, or class.
        // This shows that only a span matching class, range 0 to 5 and exclusive-exclusive flags
        // is swapped for the new one.
        val text = SpannableStringBuilder("hello world")
        val replaced = StyleSpan(Typeface.BOLD)
        val others = listOf(StyleSpan(Typeface.BOLD), StyleSpan(Typeface.BOLD), UnderlineSpan())
        text.setSpan(replaced, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(others[0], 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        text.setSpan(others[1], 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(others[2], 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val span = StyleSpan(Typeface.BOLD)
        text.replaceSpan(span, 0, 5)
        assertEquals((others + span).toSet(), text.getSpans(0, text.length, Any::class.java).toSet())
    }

    @Test
    fun parsesWebPurchaseRedemption() {
        // Any scheme works as long as the host is redeem_web_purchase and the redemption_token
        // parameter is present.
        assertEquals(B0.a_2("tok"), parseWebPurchaseRedemption("app://redeem_web_purchase?redemption_token=tok"))
        // A different host gives null without logging anything.
        assertNull(parseWebPurchaseRedemption("https://example.com/?redemption_token=tok"))
        // An opaque URL such as mailto fails to parse. It gives null and logs an error that begins
        // with the URL, and the checks below show it is the only log.
        assertNull(parseWebPurchaseRedemption("mailto:redeem_web_purchase"))
        assertEquals(listOf(Log.ERROR), logs().map { it.first })
        assertTrue(logs().single().second.startsWith("Error parsing WebPurchaseRedemption from URL: mailto:redeem_web_purchase."))
    }
}
