// Stand-in for the ads plugin's shrunk instance manager.
package w8

class c_2 {
    val d = HashMap<Int, Any>()
}
