/*
 * Keeps one shared holder whose settings read a zzbcd flag's value straight off the flag.
 */
package adsconfig

import com.google.android.gms.internal.ads.zzbcd

class AdsHolder {
    val settings = Settings()

    class Settings {
        /** The flag's current value. */
        fun zza(flag: zzbcd): Any = flag.value
    }

    companion object {
        val instance = AdsHolder()
    }
}
