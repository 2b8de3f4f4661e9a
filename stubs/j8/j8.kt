// Stand-in for the shrunk consent-form callback a caller hands in.
package j8

fun interface h_2 {
    fun c(consentForm: C4.d_2)
}
