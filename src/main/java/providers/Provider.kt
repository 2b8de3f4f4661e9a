/*
 * Declares a source of an amount and of its type name.
 */
package providers

interface Provider {
    fun getAmount(): Int
    fun getType(): String
}
