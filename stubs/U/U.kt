// Stand-in for the credential library's shrunk callback, response and custom credential types.
package U

import android.os.Bundle

interface c_2<R, E> {
    fun onResult(result: R)

    fun a(e: E)
}

// A credential response; a is the credential.
class k(val a: Any)

// A custom credential: a is its type, b its data.
class h_2(val a: String, val b: Bundle)
