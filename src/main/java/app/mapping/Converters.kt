/*
 * Turns a product item into a list of its id and price, and a token result into a keyed map.
 */
package app.mapping

import app.auth.TokenResult
import app.products.ProductItem

object Converters {
    fun toList(item: ProductItem): List<Any?> = listOf(item.product().id(), item.price)

    fun toMap(result: TokenResult): Map<String, Any?> =
        mapOf("token" to result.token, "expirationTimestamp" to result.expirationTimestamp)
}
