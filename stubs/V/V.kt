// Stand-in for the credential library's shrunk get-credential exceptions.
package V

open class d_2(message: String?) : Exception(message)

class b_2(message: String?) : d_2(message)

class e_2(message: String?) : d_2(message)

class f(message: String?) : d_2(message)

class g_2(message: String?) : d_2(message)

class h_2(message: String?) : d_2(message)
