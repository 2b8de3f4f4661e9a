// Stand-in for the shrunk source whose j and k become a callback's owner and callback.
package q6

class a_2(val j: Any?, val k: Any?)
