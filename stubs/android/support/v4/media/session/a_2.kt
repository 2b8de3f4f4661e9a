// Stand-in for the auth plugin's shrunk error helper used by TaskRunnable.
package android.support.v4.media.session

class a_2(val code: String, message: String?, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        @JvmStatic
        fun O() = a_2("NO_CURRENT_USER", "No user currently signed in.")

        @JvmStatic
        fun R(exception: Exception) = a_2("UNKNOWN", exception.message, exception)
    }
}
