// Stand-in for the app framework's component type in its shrunk form: a is the name, f the factory.
package g5

/** Makes a component's instance. */
fun interface b_2 {
    fun a(container: Any?): Any?
}

class a_2(
    @JvmField val a: String?,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val f: b_2,
    @JvmField val g: Any?,
)
