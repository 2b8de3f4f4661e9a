// Stand-in for the shrunk method-call arguments of a plugin channel.
package k8

class o_2(private val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = arguments[key] as T?
}
