/*
 * Helpers that turn loosely typed input (strings, maps, argument objects) into typed values, plus
 * logging, text formatting and in-app message display. Invalid input is handled in three ways:
 * some parsers log a warning and pick a default, some throw, and some return null. Both log
 * helpers check LogSettings.level, so setLogLevel decides which of the later messages reach Log.
 */
package purchases.hybrid

import K6.M0_2
import K6.N0_2
import K6.P0_2
import K6.d_2
import K6.n1_2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log

import app.logging.LogSettings
import app.receipt.net.LogLevel

import java.util.regex.Pattern

import k8.o_2

import z7.I
import z7.r_2

/**
 * valueOf needs the exact, case-sensitive constant name; on an unknown name the previous level
 * stays in place and a warning is logged.
 */
fun setLogLevel(level: String) {
    try {
        LogSettings.level = LogLevel.valueOf(level)
    } catch (e: IllegalArgumentException) {
        logWarning("Unrecognized log level: $level")
    }
}

fun logWarning(message: String) {
    // Comparison follows LogLevel's ordering, so the warning prints only when the configured level
    // is WARN or lower.
    if (LogSettings.level <= LogLevel.WARN) {
        Log.w("PurchasesHybridCommon", message)
    }
}

fun logError(message: String) {
    if (LogSettings.level <= LogLevel.ERROR) {
        Log.e("PurchasesHybridCommon", message)
    }
}

/**
 * First matches a w7.d_2 whose a() equals the input ignoring case, then falls back to "subs" or
 * "inapp"; for example "foo" matches neither and becomes INAPP with a warning.
 */
fun parseProductType(type: String): P0_2 =
    w7.d_2.values().find { it.a().equals(type, ignoreCase = true) }
        ?.let {
            when (it) {
                w7.d_2.SUBSCRIPTION -> P0_2.SUBS
                w7.d_2.NON_SUBSCRIPTION -> P0_2.INAPP
                w7.d_2.UNKNOWN -> P0_2.UNKNOWN
            }
        }
        ?: when (type.lowercase()) {
            "subs" -> P0_2.SUBS
            "inapp" -> P0_2.INAPP
            else -> {
                logWarning("Unrecognized product type: $type... Defaulting to INAPP")
                P0_2.INAPP
            }
        }

fun parseAudioSettings(args: o_2): z9.a_2 {
    // Each key is required, and the first one missing raises IllegalStateException through
    // error(); the values are then passed in a different order from the one they are read in.
    val isSpeakerphoneOn = args.a<Boolean>("isSpeakerphoneOn") ?: error("isSpeakerphoneOn is required")
    val stayAwake = args.a<Boolean>("stayAwake") ?: error("stayAwake is required")
    val contentType = args.a<Int>("contentType") ?: error("contentType is required")
    val usageType = args.a<Int>("usageType") ?: error("usageType is required")
    val audioFocus = args.a<Int>("audioFocus") ?: error("audioFocus is required")
    val audioMode = args.a<Int>("audioMode") ?: error("audioMode is required")
    return z9.a_2(
        contentType,
        usageType,
        audioFocus,
        isSpeakerphoneOn,
        stayAwake,
        audioMode,
    )
}

/**
 * Matching is exact and case-sensitive; null means no mode, and any other unknown string throws.
 */
@Throws(InvalidProrationModeException::class)
fun parseProrationMode(string: String?): I? =
    when (string) {
        "WITHOUT_PRORATION" -> I.b
        "WITH_TIME_PRORATION" -> I.c
        "CHARGE_FULL_PRICE" -> I.d
        "CHARGE_PRORATED_PRICE" -> I.e
        "DEFERRED" -> I.f
        null -> null
        else -> throw InvalidProrationModeException()
    }

fun showInAppMessages(activity: Activity?, inAppMessageTypes: ArrayList<r_2>?) {
    if (activity == null) {
        logError("showInAppMessages called with null activity")
        return
    }

    // Only a null list is replaced by BILLING_ISSUES; an empty list is passed on unchanged.
    val inAppMessageTypes = inAppMessageTypes ?: listOf(r_2.BILLING_ISSUES)

    val orchestrator = d_2.a().a
    orchestrator.c.s(activity, inAppMessageTypes, n1_2(orchestrator, 3))
}

/**
 * Matches do not overlap, so "fooBar baz" becomes "FOO_BAR_BAZ", but "ABC" becomes "A_BC" and "a b
 * c" becomes "A_B C".
 */
fun String.toUpperSnakeCase(): String {
    val pattern = Pattern.compile("(.)(\\p{Upper})")
    val replaceAll = pattern.matcher(this).replaceAll("$1_$2")
    val pattern2 = Pattern.compile("(.) (.)")
    val replaceAll2 = pattern2.matcher(replaceAll).replaceAll("$1_$2")
    return replaceAll2.uppercase()
}

fun y7.h_2.toResultName(): String {
    return when (this) {
        is y7.g_2 -> "SUCCESS"
        is y7.d_2 -> "ERROR"
        // These two are checked by equality rather than by type; any other value throws
        // NoWhenBranchMatchedException.
        y7.f.b -> "PURCHASE_BELONGS_TO_OTHER_USER"
        y7.f.a -> "INVALID_TOKEN"
        is y7.e_2 -> "EXPIRED"
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Returns null unless offeringIdentifier is a String; placementIdentifier and the targeting
 * context are optional.
 */
fun Map<*, *>.parsePresentedOfferingContext(): N0_2? {
    val offeringIdentifier = this["offeringIdentifier"] as? String
    if (offeringIdentifier != null) {
        return N0_2(
            offeringIdentifier,
            this["placementIdentifier"] as? String,
            (this["targetingContext"] as? Map<*, *>)
                ?.let { targetingContext ->
                    val revision = when (val it = targetingContext["revision"]) {
                        is Int -> it
                        is Double -> it.toInt()
                        else -> null
                    }
                    // A Double revision is truncated, so 2.7 becomes 2; if revision or ruleId is
                    // missing, only the context is dropped, not the whole result.
                    val ruleId = targetingContext["ruleId"] as? String

                    if (revision == null || ruleId == null) {
                        null
                    } else {
                        M0_2(
                            revision,
                            ruleId,
                        )
                    }
                },
        )
    } else {
        return null
    }
}

fun SpannableStringBuilder.replaceSpan(span: Any, start: Int, end: Int) {
    // getSpans returns every span of this class that touches the range, but only those with
    // exactly this start, end and EXCLUSIVE_EXCLUSIVE flags are removed.
    val existingSpans = getSpans(start, end, span.javaClass)
    for (existingSpan in existingSpans) {
        if (
            getSpanStart(existingSpan) == start &&
            getSpanEnd(existingSpan) == end &&
            getSpanFlags(existingSpan) == Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        ) {
            removeSpan(existingSpan)
        }
    }
    setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun parseWebPurchaseRedemption(
    redemptionInfo: String
): B0.a_2? {
    // Uri.parse does not validate, so bad input fails, if at all, inside d_2.c; any Throwable is
    // logged with the URL and turned into null.
    return try {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(redemptionInfo),
        )
        d_2.c(intent)
    } catch (e: Throwable) {
        logError(
            "Error parsing WebPurchaseRedemption from URL: $redemptionInfo. Error: $e"
        )
        null
    }
}
