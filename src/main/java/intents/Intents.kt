/*
 * Intent helpers and receipt logging. They start activities, optionally with ad metadata and an
 * extra, and add a null custom tabs session binder. They also open a uri for viewing, returning
 * NO_VIEWER when no activity resolves it and OPENED after starting it.
 */
package intents

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.android.gms.internal.ads.zzdrw

object Logger {
    fun info(message: String) {
        Log.i("Logger", message)
    }

    fun record(id: String, requestId: String) {
        Log.i("Logger", "Posted receipt $id for request $requestId")
    }
}

object IntentHelper {
    /** resolveIntent's codes: the uri was opened, or no app could view it. */
    const val OPENED = 5
    const val NO_VIEWER = 4

    fun startIntent(context: Context?, intent: Intent) {
        // A null context throws at the !! before anything starts.
        context!!.startActivity(intent)
    }

    fun startWithMetadata(context: Context?, intent: Intent, metadata: zzdrw?, extra: String?) {
        if (metadata != null) {
            intent.putExtra("ad_metadata", metadata.zza())
        }
        if (extra != null) {
            intent.putExtra("ad_extra", extra)
        }
        startIntent(context, intent)
    }

    fun addCustomTabs(context: Context?, intent: Intent) {
        // Adds a null binder under the session key; the intent's other extras stay as they are.
        intent.putExtras(Bundle().apply { putBinder("android.support.customtabs.extra.SESSION", null) })
    }

    fun resolveIntent(context: Context?, uri: Uri?): Int {
        // NEW_TASK lets the view start from a context that isn't an activity.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Checks resolution first, so an unhandled uri returns NO_VIEWER without trying to start
        // anything.
        if (context!!.packageManager.resolveActivity(intent, 0) == null) {
            return NO_VIEWER
        }
        context.startActivity(intent)
        return OPENED
    }
}
