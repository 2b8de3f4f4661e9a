// Stand-in for the Google ID library's shrunk bundle reader and parsing exception.
package A4

import android.net.Uri
import android.os.Bundle

object c_2 {
    // The typed getParcelable of API 33 and later.
    fun o(bundle: Bundle): Any? = bundle.getParcelable(
        "com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
        Uri::class.java,
    )
}

class e_2(cause: Throwable) : Exception(cause)
