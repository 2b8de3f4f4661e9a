// Stand-in for the shrunk result callback a caller of the credential code hands in.
package E8

fun interface D_2 {
    fun invoke(result: H8.j_2)
}
