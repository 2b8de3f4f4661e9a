// Stand-in for the purchases SDK's shrunk product type.
package w7

enum class d_2 {
    SUBSCRIPTION, NON_SUBSCRIPTION, UNKNOWN;

    fun a() = name
}
