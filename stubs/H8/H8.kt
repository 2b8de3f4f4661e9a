// Stand-in for the shrunk Kotlin Result: a holds the value, or the Throwable of a failure.
package H8

class j_2(val a: Any?)
