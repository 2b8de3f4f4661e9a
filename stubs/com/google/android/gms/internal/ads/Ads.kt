// Stand-in for the ads library's flags and request metadata that CodecLauncher reads.
package com.google.android.gms.internal.ads

import android.content.Context
import android.os.Bundle

/** One ads flag and its value. */
class zzbcd(var value: Any)

class zzbcl {
    companion object {
        @JvmField val zzmU = zzbcd(false)
        @JvmField val zzeD = zzbcd(false)
        @JvmField val zzeC = zzbcd(false)

        /** Makes the flags ready for this context; the stand-in's flags are always ready. */
        @JvmStatic
        fun zza(context: Context?) {
        }
    }
}

/** Metadata of an ad request. */
class zzdrw(private val metadata: Bundle) {
    fun zza(): Bundle = metadata
}
