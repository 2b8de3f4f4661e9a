// Stand-in for the shrunk Kotlin string helpers.
package c9

object n_2 {
    fun G0(a: String?, b: String?) = a.equals(b, ignoreCase = true)
}
