// Stand-in for the sign-in plugin's shrunk helper that reports an error to a result callback.
package t8

object S0_2 {
    fun c(callback: E8.D_2, error: Throwable) {
        callback.invoke(H8.j_2(error))
    }
}
